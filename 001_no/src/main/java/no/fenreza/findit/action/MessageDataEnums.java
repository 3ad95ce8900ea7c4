package no.fenreza.findit.action;

import java.util.regex.Pattern;

import no.fenreza.findit.domain.Customer;

public class MessageDataEnums {
	
	public static final String EXTERNAL_ASSET_LINK_INDICATOR = "#{map}"; 
	public static final String CONTACT_LIST_PREFIX = "*cl*cl*";

	/**
	 * True where the name stands in the text and is not followed by an underscore, so a name does
	 * not match a longer name that starts with it. Null text gives false.
	 */
	private static boolean containsName(String messageData, String name) {
		return messageData != null && Pattern.compile(Pattern.quote(name) + "(?!_)").matcher(messageData).find();
	}
	
	/**
	 * Enum representing placeholder values that can be part of a SMS message content.
	 */
	public enum MESSAGE_DATA_SMS {
		SMS_NAME, 
		SMS_LINKS, 
		SMS_POSITION, 
		SMS_MESSAGE_TIME,
		SMS_POSITION_TIME;
		
		
		/**
		 * See containsName: SMS_POSITION does not match text holding only "SMS_POSITION_TIME".
		 */
		public boolean check(String messageData) {
			return containsName(messageData, this.toString());
		}
		
		/**
		 * A null account gives false. Otherwise the result depends on the account's
		 * getMessageData() text.
		 */
		public boolean check(Customer account) {
			return (account != null && account.getMessageData().contains(this.toString()));
		}
	}
	
	/**
	 * Enum representing placeholder values that can be part of an Email message content.
	 */
	public enum MESSAGE_DATA_EMAIL {
		EM_NAME,
		EM_TAGS,
		EM_INSIDE_ZONES,
		EM_PROPERTIES,
		EM_LINKS,
		EM_TYPE,
		EM_POSITION,
		EM_RULE,
		EM_MESSAGE_TIME,
		EM_POSITION_TIME;
		
		public boolean check(String messageData) {
			return containsName(messageData, this.toString());
		}
		
		public boolean check(Customer account) {
			return (account != null && account.getMessageData().contains(this.toString()));
		}
	}
	
    /**
     * Enum representing placeholder values that can be part of a notification message content.
     */
    public enum MESSAGE_DATA_NOTIFICATION {
        UN_OBJECT_NAME,
        UN_POSITION;
        
        public boolean check(String messageData) {
            return (messageData != null && messageData.contains(this.toString()));
        }
        
        public boolean check(Customer account) {
            return (account != null && account.getMessageData().contains(this.toString()));
        }
    }
	
}
