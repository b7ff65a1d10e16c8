package com.norletor.settingsprovider.providers;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.norletor.settingsprovider.ResourceID;
import com.norletor.settingsprovider.contracts.ProviderContract;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a simplified interface for developers to define Settings Providers. It requires a display name for the
 * provider, then can optionally take additional parameter override methods for other settings.
 * 
 * @see ProviderContract
 */
public abstract class BaseSMARTSettingProvider extends BuiltinSMARTSettingProvider
{
    /**
     * Constructor
     * @param displayNameRes Reference to the string resource containing the display name for this provider.
     */
    protected BaseSMARTSettingProvider(int displayNameRes) {
        // The resource id is stored as given and only resolved to text when
        // getProviderDisplayName() runs, not at construction.
        this.displayNameRes = displayNameRes;
    }

    protected String getProviderDisplayName() {
        // Resolved on every call, so the text follows the context's current configuration. An
        // invalid id throws Resources.NotFoundException.
        return getContext().getString(displayNameRes);
    }
    /**
     * Specifies which category the provider wants to be included under in the settings activity. Defaults to the
     * "application" category.
     * 
     * @return The category ID of this provider
     */
    protected String getCategoryID()
    {
        return "application";
    }

    /**
     * In addition to defining a custom navigation section name with the getCategoryID() parameter override, this
     * optional one defines the localized section header used in the UI.
     * 
     * @return Header string to go along with category ID - optional unless using a custom id
     */
    protected String getCategoryDisplayName()
    {
        return null;
    }

    /**
     * The knife-switch setting is a convention for providers to define the main on-off switch of the provider.
     * 
     * @return The field name of the field to be used as the knife-switch - should match a field added to the provider.
     */
    protected String getKnifeSwitchField()
    {
        return null;
    }

    /**
     * Specifies whether the provider should be hidden - the default behavior is for all sections to be visible.
     * 
     * @return The default behavior of a provider - visible - must be overridden to enable hidden state.
     */
    protected boolean isHiddenSection()
    {
        return false;
    }

    /**
     * If there are multiple providers in the same section, they will be sorted by priority number - the default value
     * is 1000.
     * 
     * @return The relative priority of this provider compared to peers in the category
     */
    protected int getPriorityInCategory()
    {
        return 1000;
    }

    /**
     * The full name of Android preference fragment to be used when opening this category in a settings activity.
     * 
     * @return The fragment name, or null for the default view
     */
    protected String getDisplayFragment()
    {
        return null;
    }

    /**
     * Whether the provider is flagged as disabled.
     * 
     * @return default behaviour is to return true if field list is empty
     */
    protected boolean isDisabledSection()
    {
        // A provider that has added no fields is reported as Disabled unless this is overridden.
        return providerFields.isEmpty();
    }

    /**
     * Returns how the Device lock down settings affect this provider
     * 
     * @return How provider will behave in lock down settings
     */
    public LockdownBehavior getProviderLockdownBehavior()
    {
        return providerLockdownBehavior;
    }

    /**
     * By default, the provider will not be visible when the Device is in lock down mode. This setting changes that
     * behaviour.
     * 
     * @param providerLockdownBehavior - the lock down behaviour of this provider.
     */
    public void setProviderLockdownBehavior(LockdownBehavior providerLockdownBehavior)
    {
        this.providerLockdownBehavior = providerLockdownBehavior;
    }

    /**
     * Sets the icon shown for the provider.
     * 
     * @param icon - the resource identifying the icon
     */
    protected void setIconResource(ResourceID icon)
    {
        iconResource = icon;
    }

    /**
     * Stores the package and entry name rather than the numeric id, because numeric resource ids
     * only have meaning inside the package that defines them. An unknown iconID throws
     * Resources.NotFoundException.
     */
    protected void setIconResource(int iconID)
    {
        String packageName = getContext().getResources().getResourcePackageName( iconID );
        String resName = getContext().getResources().getResourceEntryName( iconID );
        setIconResource(new ResourceID(packageName, resName));
    }

    @Override
    Cursor buildIdentifierInfo()
    {
        // Column order must match the order of values passed to addRow below. Consumers read these
        // names, so renaming a column changes the row's meaning for them.
        MatrixCursor cursor = new MatrixCursor(new String[] {"SMARTSettingsProviderIdentifier", "ProviderDescription",
                "CategoryID", "CategoryDisplayName", "PriorityInCategory", "KnifeSwitchSetting", "ProviderIconResource",
                "ProviderFlags", "ProviderDisplayFragment", "ProviderLockdownBehavior"});

        String baseAuthority = getBaseAuthority();
        String displayName = getProviderDisplayName();
        String sectionID = getCategoryID();
        String sectionName = getCategoryDisplayName();
        String knifeSwitchName = getKnifeSwitchField();
        String fragment = getDisplayFragment();
        int priorityInSection = getPriorityInCategory();

        // make sure the knife switch (if any) is an actual real field
        knifeSwitchName = (knifeSwitchName == null || providerFields.containsKey(knifeSwitchName)) ? knifeSwitchName
                    : null;

        // Hidden and Disabled are independent, so both, one or neither may be set. The list is
        // packed into a single value by ProviderFlag.encode.
        List<ProviderContract.ProviderFlag> flags = new ArrayList<ProviderContract.ProviderFlag>();
        if (isHiddenSection())
            flags.add(ProviderContract.ProviderFlag.Hidden);
        if (isDisabledSection())
            flags.add(ProviderContract.ProviderFlag.Disabled);

        // Values follow the column order above. iconResource is null when no icon was set, and
        // knifeSwitchName is null when it names no added field. A null lockdown behaviour set
        // through the setter throws NullPointerException here.
        cursor.addRow(new Object[] {
                baseAuthority,
                displayName,
                sectionID,
                sectionName,
                priorityInSection,
                knifeSwitchName,
                iconResource,
                ProviderContract.ProviderFlag.encode(flags),
                fragment, 
                this.providerLockdownBehavior.toInteger()
                });

        return cursor;
    }

    /**
     * Defaults to Invisible, so the provider is hidden in lockdown mode until
     * setProviderLockdownBehavior is called.
     */
    private LockdownBehavior providerLockdownBehavior = LockdownBehavior.Invisible;
    private ResourceID iconResource;
    private final int displayNameRes;
}
