package com.norletor.commonframework.recovery;

/**
 * A recovery instruction that can be converted to and from a textual
 * representation of '&'-separated parameters.
 */
public final class RecoveryIntent {

    /**
     * Builds an immutable {@code RecoveryIntent}.
     */
    public final static class Builder {
        /**
         * All flags default to false and prevVersion to null.
         */
        private boolean update;
        private String prevVersion;

        private boolean factoryReset;
        private boolean hwConfig;
        private boolean failed;

        /**
         * Creates a builder with the given update flag.
         */
        public Builder(boolean update) {
            this.update = update;
        }

        /**
         * Creates a builder from the textual representation of a recovery intent.
         */
        public Builder(String params) {
            // Each '&' piece is either a bare name or name=value. Only "version" takes a value.
            // Bare "update", "reset", "hw_config" and "failed" set their flags, and unknown names
            // are ignored. For example, "update&version=1.2&reset" sets update and factoryReset,
            // with prevVersion "1.2". A null string throws here, and parse guards against that.
            String[] paramArr = params.split(PARAMS_DELIM);
            for (String param : paramArr) {
                // A limit of 2 keeps later '=' in the value, so "version=a=b" gives "a=b".
                String[] nameVal = param.split(NAME_VALUE_DELIM, 2);
                String name = nameVal[0];
                // A name that carries a value never sets a flag. For example, "reset=1" is
                // ignored.
                if (nameVal.length > 1) {
                    String val = nameVal[1];
                    if (PREV_VERSION_PARAM.equals(name)) {
                        this.prevVersion = val;
                    }
                } else if (UPDATE_PARAM.equals(name)) {
                    this.update = true;
                } else if (FACTORY_RESET_PARAM.equals(name)) {
                    this.factoryReset = true;
                } else if (HW_CONFIG_UPDATE_PARAM.equals(name)) {
                    this.hwConfig = true;
                } else if (FAILED_PARAM.equals(name)) {
                    this.failed = true;
                }
            }
        }

        public Builder setPrevVersion(String prevVersion) {
            this.prevVersion = prevVersion;
            return this;
        }

        public Builder setUpdate(boolean update) {
            this.update = update;
            return this;
        }

        public Builder setFactoryReset(boolean factoryReset) {
            this.factoryReset = factoryReset;
            return this;
        }

        public Builder setHwConfigUpdate(boolean hwConfigUpdate) {
            this.hwConfig = hwConfigUpdate;
            return this;
        }

        public Builder setFailed(boolean failed) {
            this.failed = failed;
            return this;
        }

        public RecoveryIntent build() {
            return new RecoveryIntent(this);
        }
    }

    private static final String PARAMS_DELIM = "&";
    private static final String NAME_VALUE_DELIM = "=";

    private static final String UPDATE_PARAM = "update";
    private static final String PREV_VERSION_PARAM = "version";
    private static final String FACTORY_RESET_PARAM = "reset";
    private static final String HW_CONFIG_UPDATE_PARAM = "hw_config";
    private static final String FAILED_PARAM = "failed";

    /**
     * The version that the system is upgrading from, or null if not specified.
     */
    public final String prevVersion;

    /** A flag that indicates an update request. */
    public final boolean update;

    /** A flag that indicates whether system should be reset to factory defaults. */
    public final boolean factoryReset;

    /** A flag that indicates a hardware configuration update request. */
    public final boolean hwConfig;

    /** A flag that indicates whether the system running recovery failed to process the previous request. */
    public final boolean failed;

    private RecoveryIntent(Builder builder) {
        this.prevVersion = builder.prevVersion;
        this.update = builder.update;
        this.factoryReset = builder.factoryReset;

        this.hwConfig = builder.hwConfig;

        this.failed = builder.failed;
    }

    /**
     * Converts the recovery intent into a textual representation.
     */
    @Override
    public String toString() {
        // update goes first and has no value. Later parameters get '&' only when something
        // precedes them. prevVersion is written as is, so it must not contain '&' if it is to
        // parse back the same.
        StringBuilder paramBuilder = new StringBuilder();
        if (update) {
            paramBuilder.append(UPDATE_PARAM);
        }
        if (prevVersion != null) {
            addParameter(paramBuilder, PREV_VERSION_PARAM, prevVersion);
        }
        if (factoryReset) {
            addParameter(paramBuilder, FACTORY_RESET_PARAM);
        }
        if (hwConfig) {
            addParameter(paramBuilder, HW_CONFIG_UPDATE_PARAM);
        }
        if (failed) {
            addParameter(paramBuilder, FAILED_PARAM);
        }

        return  paramBuilder.toString();
    }

    /**
     * Converts a textual representation of a recovery intent into an object.
     */
    public static RecoveryIntent parse(String params) {
        if (params != null) {
            return new Builder(params).build();
        }
        return null;
    }

    private static void addParameter(StringBuilder builder, String name) {
        if (builder.length() != 0) {
            builder.append(PARAMS_DELIM);
        }
        builder.append(name);
    }

    private static void addParameter(StringBuilder builder, String name, String val) {
        if (builder.length() != 0) {
            builder.append(PARAMS_DELIM);
        }
        builder.append(name).append(NAME_VALUE_DELIM).append(val);
    }
}
