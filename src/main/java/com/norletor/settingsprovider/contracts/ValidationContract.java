package com.norletor.settingsprovider.contracts;

/**
 * These are key names and response codes for the reply to a setting validation.
 */
public interface ValidationContract
{
	public static final String VALIDATION_FIELD_RESPONSE = "Response"; // ResponseType
	public static final String VALIDATION_FIELD_REASON = "RejectedReason"; // String, may not be localized

	public static final String VALIDATION_FIELD_PROMPT_MESSAGE = "promptMessage"; // String, prompted question text. 
	                                                                                                  // For ResponseType::PromptForError, this should
	                                                                                                  // provide an error message. 
	public static final String VALIDATION_FIELD_PROMPT_TITLE = "promptTitle"; // String, prompted question heading
	public static final String VALIDATION_FIELD_PROMPT_OK_BUTTON = "promptOK"; // String, this value for this key should be the text for the ok button,
	                                                                                                           // if this is missing, the setting screen should show "OK"
	// If the user provides a VALIDATION_FIELD_PROMPT_MESSAGE key but not a cancel button
	// then only an OK button should be provided and the response should be 
	// Reverted due to user input text should be interpreted as if VALIDATION_FIELD_PROMPT_CANCEL
	// had been provided.
	public static final String VALIDATION_FIELD_PROMPT_CANCEL_BUTTON = "promptCancel"; // String, this is the verb on the "cancel" button, should 
	                                                                                                                   // be short for usability
	
	public enum ResponseType
	{
        /**
         * The integer codes, not the declaration order, are the exchanged values. Disallowed is
         * declared first but carries -1.
         */
        Disallowed(      -1),     // the change was not allowed, either throw a dialog with the VALIDATION_FIELD_REASON or pop-up a toast
        Allowed(          0),     // the validation was ok
        PromptForConfirmation(1), // the setting screen should show a prompt based on the VALIDATION_FIELD_PROMPT_* keys
                                  // The user response (Cancel or OK) should result in setting the
                                  // status to that of the corresponding choice. 
                                  // For ValidationData.Response, this should be in the REPORT ValidationData
		PromptForError(2); // the setting screen should show an error prompt, and not allow the user to recover
		                   // based on the VALIDATION_FIELD_PROMPT_* keys.
		
		private final int value;
		ResponseType(int value){ this.value = value; }
		public int toInteger(){ return this.value; }
		/**
		 * Matching is by explicit code, not by ordinal, so -1 resolves to Disallowed. Any code
		 * outside -1..2 returns null, and callers must handle that.
		 */
		public static ResponseType fromInteger(int i){
			for (ResponseType e : ResponseType.values())
				if (e.value == i)
					return e;
			return null;
		}
	}

}
