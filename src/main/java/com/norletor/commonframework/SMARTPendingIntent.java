/*
 * Describes a broadcast, activity start or service start that is stored now and fired later,
 * optionally as a given user and, for broadcasts, with a receiver permission. Instances come from
 * the static get* factories, from JSON through fromJsonObject, or from a Parcel through CREATOR,
 * and all fields are final. send adds the response code extra to a copy of the intent, then
 * dispatches by type through Context or the SMARTContext user variants. toJsonObject leaves out
 * fields that equal their defaults, and the JSON constructor restores those defaults.
 */
package com.norletor.commonframework;

import android.content.Context;
import android.content.Intent;
import android.content.SMARTContext;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.UserHandle;
import android.util.Log;

import java.net.URISyntaxException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class SMARTPendingIntent implements Parcelable {

    private static final String TAG = "SMARTPendingIntent";

    /**
     * Type codes are written into JSON and parcels, so changing a value alters how data already
     * stored is read.
     */
    private static final int TYPE_SEND_BROADCAST = 0;
    private static final int TYPE_START_ACTIVITY = 1;
    private static final int TYPE_START_SERVICE = 2;

    private static final String JSON_TYPE = "type";
    private static final String JSON_REQUEST_CODE = "request_code";
    private static final String JSON_INTENT = "intent";
    private static final String JSON_RECEIVER_PERMISSION = "receiver_permission";
    private static final String JSON_USER_ID = "user_id";

    /**
     * Int extra holding the response code. It is set only when the code passed to send is non-zero.
     */
    public static final String EXTRA_RESPONSE_CODE = "responseCode";

    private final int mType;
    private final int mRequestCode;
    private final Intent mIntent;
    private final String mReceiverPermission;
    /**
     * Null means the intent is sent through the plain Context methods rather than the SMARTContext
     * user variants.
     */
    private final UserHandle mUser;

    private SMARTPendingIntent(int type, int requestCode, Intent intent, String receiverPermission,
            UserHandle user) {
        mType = type;
        mRequestCode = requestCode;
        mIntent = intent;
        mReceiverPermission = receiverPermission;
        mUser = user;
    }

    /**
     * A missing type defaults to broadcast and a missing request code to 0, matching what
     * toJsonObject leaves out. The intent key is required, and a malformed URI is rethrown as
     * JSONException, so callers handle a single exception type.
     */
    private SMARTPendingIntent(JSONObject json) throws JSONException {
        mType = json.optInt(JSON_TYPE, TYPE_SEND_BROADCAST);
        mRequestCode = json.optInt(JSON_REQUEST_CODE, 0);

        String intentUri = json.getString(JSON_INTENT);
        try {
            mIntent = Intent.parseUri(intentUri, 0);
        } catch (URISyntaxException e) {
            throw new JSONException("SMARTPendingIntent: invalid intent uri: " + intentUri);
        }

        // Reads as null when the key is absent, which sends the broadcast without a permission.
        mReceiverPermission = json.optString(JSON_RECEIVER_PERMISSION, null);

        // Only user ids -1 and 0 map to a handle. Any other stored id leaves mUser null, so send
        // then uses the plain Context methods.
        if (json.has(JSON_USER_ID)) {
            mUser = createUserHandle(json.getInt(JSON_USER_ID));
        } else {
            mUser = null;
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them. A null intent aborts with
     * RuntimeException, because equals, hashCode, send and the JSON writer all dereference
     * mIntent.
     */
    protected SMARTPendingIntent(Parcel in) {
        mType = in.readInt();
        mRequestCode = in.readInt();
        Intent intent = in.readParcelable(Intent.class.getClassLoader());
        if (intent == null) {
            throw new RuntimeException("SMARTPendingIntent: intent in parcel is null");
        }
        mIntent = intent;
        mReceiverPermission = in.readString();
        mUser = in.readParcelable(UserHandle.class.getClassLoader());
    }

    /**
     * For example, a broadcast with a user and resultCode 5 sends a copy carrying responseCode=5
     * through SMARTContext.sendBroadcastAsUser; with resultCode 0 the stored intent itself goes
     * out. An unknown type code, which can come from JSON, is only logged.
     */
    public void send(Context context, int resultCode) {
        Intent intent = buildSendIntent(resultCode);
        switch (mType) {
            case TYPE_SEND_BROADCAST:
                if (mUser != null) {
                    SMARTContext.sendBroadcastAsUser(context, intent,
                            mUser, mReceiverPermission);
                } else {
                    context.sendBroadcast(intent, mReceiverPermission);
                }
                break;
            // The receiver permission plays no part in the activity and service branches.
            case TYPE_START_ACTIVITY:
                if (mUser != null) {
                    SMARTContext.startActivityAsUser(context, intent,
                            mUser);
                } else {
                    context.startActivity(intent);
                }
                break;
            case TYPE_START_SERVICE:
                if (mUser != null) {
                    SMARTContext.startServiceAsUser(context, intent, mUser);
                } else {
                    context.startService(intent);
                }
                break;
            default:
                Log.e(TAG, "Invalid type: " + mType);
                break;
        }
    }

    public static SMARTPendingIntent fromJsonObject(JSONObject json) throws JSONException {
        return new SMARTPendingIntent(json);
    }

    /**
     * The factories differ only in type and user. Only the broadcast factories accept a receiver
     * permission; the others store null.
     */
    public static SMARTPendingIntent getBroadcast(int requestCode, Intent intent,
            String receiverPermission) {
        return new SMARTPendingIntent(TYPE_SEND_BROADCAST, requestCode, intent, receiverPermission,
                null);
    }

    public static SMARTPendingIntent getBroadcast(int requestCode, Intent intent) {
        return getBroadcast(requestCode, intent, null);
    }

    public static SMARTPendingIntent getBroadcastAsUser(int requestCode, Intent intent,
            UserHandle user, String receiverPermission) {
        return new SMARTPendingIntent(TYPE_SEND_BROADCAST, requestCode, intent, receiverPermission,
                user);
    }

    public static SMARTPendingIntent getBroadcastAsUser(int requestCode, Intent intent,
            UserHandle user) {
        return getBroadcastAsUser(requestCode, intent, user, null);
    }

    public static SMARTPendingIntent getActivity(int requestCode, Intent intent) {
        return new SMARTPendingIntent(TYPE_START_ACTIVITY, requestCode, intent, null, null);
    }

    public static SMARTPendingIntent getActivityAsUser(int requestCode,
            Intent intent, UserHandle user) {
        return new SMARTPendingIntent(TYPE_START_ACTIVITY, requestCode, intent, null, user);
    }

    public static SMARTPendingIntent getService(int requestCode, Intent intent) {
        return new SMARTPendingIntent(TYPE_START_SERVICE, requestCode, intent, null, null);
    }

    public static SMARTPendingIntent getServiceAsUser(int requestCode, Intent intent,
            UserHandle user) {
        return new SMARTPendingIntent(TYPE_START_SERVICE, requestCode, intent, null, user);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SMARTPendingIntent)) {
            return false;
        }

        SMARTPendingIntent intent = (SMARTPendingIntent) obj;
        return mType == intent.mType &&
                mRequestCode == intent.mRequestCode &&
                mIntent.filterEquals(intent.mIntent) &&
                Objects.equals(mUser, intent.mUser);
    }

    @Override
    public int hashCode() {
        // Uses filterHashCode, matching the filterEquals test in equals, so objects that compare
        // equal hash alike.
        return Objects.hash(mType, mRequestCode, mIntent.filterHashCode(), mUser);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeInt(mRequestCode);
        // The order of these writes must stay in step with the Parcel constructor.
        dest.writeParcelable(mIntent, flags);
        dest.writeString(mReceiverPermission);
        dest.writeParcelable(mUser, flags);
    }

    public static final Creator<SMARTPendingIntent> CREATOR
            = new Creator<SMARTPendingIntent>() {
        @Override
        public SMARTPendingIntent createFromParcel(Parcel in) {
            return new SMARTPendingIntent(in);
        }

        @Override
        public SMARTPendingIntent[] newArray(int size) {
            return new SMARTPendingIntent[size];
        }
    };

    /**
     * Only non-default fields are written. A broadcast with request code 0, no permission and no
     * user becomes a single intent entry holding the URI.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        if (mType != TYPE_SEND_BROADCAST) {
            json.put(JSON_TYPE, mType);
        }
        if (mRequestCode != 0) {
            json.put(JSON_REQUEST_CODE, mRequestCode);
        }
        json.put(JSON_INTENT, mIntent.toUri(0));
        if (mReceiverPermission != null) {
            json.put(JSON_RECEIVER_PERMISSION, mReceiverPermission);
        }
        if (mUser != null) {
            // The user is written as its hashCode(). On reading, createUserHandle turns only -1
            // and 0 back into a handle.
            json.put(JSON_USER_ID, mUser.hashCode());
        }
        return json;
    }

    /**
     * Copies the intent before adding the extra, so the stored intent is left unchanged and
     * repeated sends start from the same contents.
     */
    private Intent buildSendIntent(int resultCode) {
        if (resultCode != 0) {
            Intent intent = new Intent(mIntent);
            intent.putExtra(EXTRA_RESPONSE_CODE, resultCode);
            return intent;
        }
        return mIntent;
    }

    private static UserHandle createUserHandle(int user) {
        switch (user) {
            case -1:
                return SMARTUserHandle.ALL;
            case 0:
                return SMARTUserHandle.OWNER;
            default:
                return null;
        }
    }
}
