package com.norletor.settingsprovider;

import android.content.Context;
import android.content.res.Resources;

import com.norletor.settingsprovider.contracts.SettingsContract.FieldFlag;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.validation.FieldValidationCallback;

import java.util.LinkedHashMap;

/**
 * FieldInfoResource -- A FieldInfo that reads strings from resources.
 */
public class FieldInfoResource extends FieldInfo {
    private static final String TAG = "FieldInfoResource";
    /**
     * Resource ID of the category name, or 0 for no category.
     */
    private final int catResID;
    private final Resources res;
    /**
     * Where to find the name of the field
     */
    private int nameResID;
    private String nameString;
    private ResourceID iconID;
    private FieldValidationCallback validationCallback;
    private int summaryResID;
    private String summaryString;
    private int headerResID;
    private String headerString;
    private int footerResID;
    private String footerString;
    private Object defaultValue;
    private boolean queryDefaultUser;

    /**
     * A category resource ID of 0 means the field has no category.
     */
    public FieldInfoResource(Context context, String id, Type type, int nameResID) {
        this(context, id, type, nameResID, 0);
    }

    public FieldInfoResource(Context context, String id, Type type, int nameResID, int catResID) {
        this(context.getResources(), id, type, nameResID, catResID);
    }

    public FieldInfoResource(Resources res, String id, Type type, int nameResID) {
        this(res, id, type, nameResID, 0);
    }

    /**
     * Starts with no flags; withFlags replaces them later rather than adding to them.
     */
    public FieldInfoResource(Resources res, String id, Type type, int nameResID, int catResID) {
        super(id, type);
        this.res = res;
        this.nameResID = nameResID;
        this.catResID = catResID;
    }

    public FieldInfoResource withDefault(Object def) {
        this.defaultValue = def;
        return this;
    }

    /**
     * Replaces all existing flags, so flags from an earlier call are lost.
     */
    public FieldInfoResource withFlags(FieldFlag... flags) {
        super.setFlags(flags);
        return this;
    }

    @Override
    protected boolean isOverrideValidationRequired() {
        // Setting a validation callback makes getFlags add RequiresValidation.
        return (validationCallback != null);
    }

    @Override
    public String getName() {
        // A resource ID takes precedence over a string name. Both setName overloads clear the
        // other source, and with neither set the field ID is the name.
        if (nameResID != 0) {
            return res.getString(nameResID);
        }
        if (nameString != null) {
            return nameString;
        }
        return getID();
    }

    public FieldInfoResource withDisplayType(String s) {
        setDisplayType(s);
        return this;
    }

    @Override
    public String getCategory() {
        if (catResID != 0) {
            return res.getString(catResID);
        }
        return null;
    }

    @Override
    public String getSummary() {
        return getStringValue(summaryResID, summaryString);
    }

    @Override
    public String getHeader() {
        return getStringValue(headerResID, headerString);
    }

    @Override
    public String getFooter() {
        return getStringValue(footerResID, footerString);
    }

    /**
     * A resource ID of 0 means "use the string", which may itself be null.
     */
    private String getStringValue(int resID, String value) {
        if (resID != 0) {
            return res.getString(resID);
        }
        return value;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public FieldInfoResource withIconResource(int iconID) {
        return withIconResource(this.res, iconID);
    }

    /**
     * Provide an icon resource that is drawn in the display list.
     */
    public FieldInfoResource withIconResource(String packageName, String resourceName) {
        iconID = new ResourceID(packageName, resourceName);
        return this;
    }

    /**
     * Retrieve a ResourceID pointing to the icon that should be visible before this
     * setting.
     *
     * @return The ID of the icon, or null if no icon set.
     */
    public ResourceID getIconResource() {
        return iconID;
    }

    /**
     * Provide an icon resource that is drawn in the display list.
     */
    public FieldInfoResource withIconResource(Resources res, int iconID) {
        // An icon ID of 0 clears any icon set before.
        if (iconID == 0) {
            this.iconID = null;
        } else {
            // The package and entry names are stored instead of the int ID so ResourceID can
            // resolve the icon against the owning package later. The ID must belong to res, or the
            // lookup throws Resources.NotFoundException.
            String pname = res.getResourcePackageName(iconID);
            String ename = res.getResourceEntryName(iconID);
            this.iconID = new ResourceID(pname, ename);
        }
        return this;
    }

    public FieldInfoResource addSimpleOption(String id, String displayValue) {
        if (!type.allowsOptions()) {
            throw new IllegalArgumentException("Field " + getID() + " cannot add options because it is of type " + type);
        }
        // Insertion order is kept. Re-adding an existing id replaces its value but keeps its
        // original position.
        if (choices == null) choices = new LinkedHashMap<>();
        this.choices.put(id, displayValue);
        return this;
    }

    public FieldInfoResource addSimpleOption(String id, Boolean displayValue) {
        // A Boolean is stored as the string "true" or "false". A null Boolean throws on unboxing.
        return addSimpleOption(id, Boolean.toString(displayValue));
    }

    public FieldInfoResource addSimpleOption(String id, long displayValue) {
        if (!type.allowsOptions()) {
            throw new IllegalArgumentException("Field " + getID() + " cannot add options because it is of type " + type);
        }
        if (choices == null) choices = new LinkedHashMap<>();
        // Unlike the other overloads, the value is stored as a boxed Long, not a String.
        this.choices.put(id, displayValue);
        return this;
    }

    public FieldInfoResource addResourceOption(String id, int displayValueRes) {
        // Resolved once at build time, so later locale changes do not update the stored text.
        String display = this.res.getString(displayValueRes);
        return addSimpleOption(id, display);
    }

    public FieldInfoResource addResourceOption(int idRes, int displayValueRes) {
        String id = this.res.getString(idRes);
        String display = this.res.getString(displayValueRes);
        return addSimpleOption(id, display);
    }

    public FieldInfoResource addResourceOption(int idRes, String displayValue) {
        String id = this.res.getString(idRes);
        String display = displayValue;
        return addSimpleOption(id, display);
    }

    /**
     * Alter the field name.
     *
     * @param id The resource ID of the text to use as the name.
     * @return Whether the name was changed (should be false when names are identical).
     */
    public boolean setName(int id) {
        // Only the resource ID is compared. Passing 0 while a string name is set changes nothing
        // and returns false.
        if (nameResID != id) {
            nameResID = id;
            nameString = null;
            return true;
        }
        return false;
    }

    /**
     * Alter the field name.
     *
     * @param name The string to use as the name.
     * @return Whether the name was changed (should be false when names are identical).
     */
    public boolean setName(String name) {
        // When no string name is set, this always returns true, even for null. A null name then
        // falls back to the field ID.
        if (nameString != null && nameString.equals(name)) {
            return false;
        }
        nameString = name;
        nameResID = 0;
        return true;
    }

    public FieldInfoResource withValidation(FieldValidationCallback cb) {
        this.validationCallback = cb;
        return this;
    }

    public FieldValidationCallback getValidationCallback() {
        return this.validationCallback;
    }

    public FieldInfoResource withSummary(int resID) {
        // Each with* pair keeps only one source: setting the resource clears the string and vice
        // versa.
        this.summaryResID = resID;
        this.summaryString = null;
        return this;
    }

    public FieldInfoResource withSummary(String summary) {
        this.summaryString = summary;
        this.summaryResID = 0;
        return this;
    }

    public FieldInfoResource withHeader(int resID) {
        this.headerResID = resID;
        this.headerString = null;
        return this;
    }

    public FieldInfoResource withHeader(String header) {
        this.headerString = header;
        this.headerResID = 0;
        return this;
    }

    public FieldInfoResource withFooter(int resID) {
        this.footerResID = resID;
        this.footerString = null;
        return this;
    }

    public FieldInfoResource withFooter(String footer) {
        this.footerString = footer;
        this.footerResID = 0;
        return this;
    }

    /**
     * Indicate the lock-related behavior of this field. See LockdownBehavior for
     * enumeration values.
     *
     * @param behavior The lockdown behavior for this field.
     * @return this object
     * @see LockdownBehavior
     */
    public FieldInfoResource withLockdownBehavior(LockdownBehavior behavior) {
        super.setLockdownBehavior(behavior);
        return this;
    }

    public final FieldInfoResource withQueryDefaultUser() {
        queryDefaultUser = true;
        return this;
    }

    public final boolean isQueryDefaultUser() {
        return queryDefaultUser;
    }
}
