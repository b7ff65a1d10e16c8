package com.norletor.homescreen;

import android.app.StandInServiceFetcher;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.norletor.standins.InputFilterService;
import com.norletor.standins.LockScreenStatusService;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start's host: before the home screen's own start-up it registers the stand-ins for the
 * board's other programs (stubs/) the way the board provides them: platform services under their
 * getSystemService names, other apps' services for bindService. Services of programs that have no
 * stand-in cannot be bound, as on a board without them.
 */
public class StartApp extends HomeScreenApp {
    public final InputFilterService inputFilter = new InputFilterService();
    public final LockScreenStatusService lockScreenStatus = new LockScreenStatusService();

    private final Map<ComponentName, IBinder> boundServices = new HashMap<>();

    @Override
    public void onCreate() {
        onlyStandInsBindable();
        addSystemService("SMARTInputFilter", inputFilter);
        addBoundService(new ComponentName("com.norletor.smartsignin",
                "com.norletor.smartsignin.lockscreen.service.StatusService"), lockScreenStatus);
        super.onCreate();
    }

    public static void addSystemService(String name, Object service) {
        try {
            Field fetchers = Class.forName("android.app.SystemServiceRegistry").getDeclaredField("SYSTEM_SERVICE_FETCHERS");
            fetchers.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) fetchers.get(null);
            map.put(name, StandInServiceFetcher.of(service));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot register " + name, e);
        }
    }

    public void addBoundService(ComponentName component, IBinder binder) {
        boundServices.put(component, binder);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, binder);
    }

    /**
     * bindService answers false for every component without a stand-in and for action-only intents.
     */
    private void onlyStandInsBindable() {
        ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        replaceList(instrumentation, "unbindableComponents", o -> !boundServices.containsKey(o));
        replaceList(instrumentation, "unbindableActions", o -> true);
    }

    private static void replaceList(Object owner, String name, java.util.function.Predicate<Object> contains) {
        List<Object> list = new AbstractList<Object>() {
            @Override
            public boolean contains(Object o) {
                return contains.test(o);
            }

            @Override
            public Object get(int index) {
                throw new IndexOutOfBoundsException();
            }

            @Override
            public int size() {
                return 0;
            }
        };
        try {
            Field field = ShadowInstrumentation.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, list);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot limit bindService", e);
        }
    }
}
