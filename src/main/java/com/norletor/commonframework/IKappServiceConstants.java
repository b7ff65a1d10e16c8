/*
 * Shared constants for talking to a board service through intents: action strings, extra keys, and
 * the integer values those extras carry. All fields are implicitly public static final, including
 * EXTRA_DISCONNECT_REASON, which omits the modifiers. No code here sends or reads these values.
 */
package com.norletor.commonframework;

/**
 * Action and extra strings must match the receiving side exactly. Note the two prefixes,
 * com.norletor.intent.action and com.norletor.enw.kapp.board.service.
 */
public interface IKappServiceConstants {
	public static final String INTENT_START_COLLECTING_STATISTICS = "com.norletor.intent.action.KBS_START_COLLECTING_STATISTICS";
	
	public static final String INTENT_STOP_COLLECTING_STATISTICS = "com.norletor.intent.action.KBS_STOP_COLLECTING_STATISTICS";
	
	public static final String INTENT_ARCHIVE_BOARD_INK = "com.norletor.intent.action.KBS_ARCHIVE_BOARD_INK";
	
	public static final String INTENT_PAIRING_URL_CHANGED = "com.norletor.intent.action.KBS_PAIRING_URL_CHANGED";
	
	public static final String INTENT_SNAPSHOT_ENABLED_CHANGED = "com.norletor.intent.action.KBS_SNAPSHOT_ENABLED_CHANGED";
	
	public static final String INTENT_CONNECT_STATE_CHANGED = "com.norletor.intent.action.KBS_CONNECTION_STATE_CHANGED";
	
	/**
	 * Uses a third prefix, com.norletor.kapp.updater, unlike the intent actions around it.
	 */
	public static final String INK_SAVED = "com.norletor.kapp.updater.INK_SAVED";
	
	/**
	 * Uses com.norletor.intent without .action, so it differs from the KBS_ actions.
	 */
	public static final String ACTION_PERFORMED = "com.norletor.intent.USER_ACTION";
	
	public static final String EXTRA_STATE = "STATE_INFO";
	
	public static final String EXTRA_ACTION = "ACTION_INFO";
	
	public static final String EXTRA_TITLE = "TITLE";
	
	public static final String EXTRA_URL = "URL";
	
	public static final String EXTRA_ENABLED = "ENABLED";

    /**
     * ACTION_ values are 0, 1 and 2 and are kept separate from the STATE_ and VIEWPORT_ values,
     * which reuse the same small integers.
     */
    public static final int ACTION_SAVE = 0x0;
	
	public static final int ACTION_RESTORE = 0x1;

	public static final int ACTION_SYNC_COMPLETE = 0x02;

	public static final long TIMESTAMP_ASOF_1980_01_01_00_00_00_MS = 2000187392L;
	
	public static final int STATE_DISCONNECTED = 0x0;
	
	public static final int STATE_CONNECTED = 0x1;
	
	public static final String INTENT_VIEWPORT_TETHERING_CHANGED = "com.norletor.intent.action.KBS_VIEWPORT_TETHERING_CHANGED";
	
	public static final String INTENT_CLEAR_MESSAGE_HISTORY = "com.norletor.enw.kapp.board.service.CLEAR_MESSAGE_HISTORY";
	
	public static final String INTENT_PEN_OR_ERASER_DOWN = "com.norletor.enw.kapp.board.service.PEN_OR_ERASER_DOWN";
	
	/**
	 * VIEWPORT_ values are 0, 1 and 2, distinct within this group only.
	 */
	public static final int VIEWPORT_TETHERING_DISABLED = 0x0;	
	
	public static final int VIEWPORT_TETHERED = 0x01;
	
	public static final int VIEWPORT_UNTETHERED = 0x02;

    /**
     * In the REASON_ codes, every ABORTIVE name has a negative value and every GRACEFUL name a
     * positive one, and none is 0.
     */
    public static final int REASON_ABORTIVE_LOCALLY_INITIATED = -1;

    public static final int REASON_GRACEFUL_LOCALLY_INITIATED = 1;

    public static final int REASON_GRACEFUL_REMOTELY_INITIATED = 2;

    public static final int REASON_ABORTIVE_REMOTELY_INITIATED = -2;

    public static final int REASON_ABORTIVE_NETWORK_INITIATED  = -3;

    /**
     * Intent extra for attaching the reason for a disconnect
     */
    String EXTRA_DISCONNECT_REASON = "DisconnectReason";
	
}
