package com.dormefen.sdk.lib.event.parameter;

public class XianyuEventParameter {

	/**
	 * event type
	 */
	public enum  EventCryptType{
		/**
		 * no encrypt
		 */
		NONE(0),
		/**
		 * sha1 encrypt
		 */
		SHA1(1),
		/**
		 * md5 encrypt
		 */
		MD5(2),
		/**
		 * sha256 encrypt
		 */
		SHA256(3);
		/**
		 * Each constant carries an explicit number, so getValue stays fixed if the constants are
		 * reordered, unlike ordinal(). NONE to SHA256 currently map to 0 to 3.
		 */
		private EventCryptType(int value){
			this.mValue = value;
		}
		private int mValue = 0;
		public int getValue(){
			return this.mValue;
		}
	}
	

	/**
	 * event name
	 */
	public enum EventName{
		/**
		 * level
		 */
		LEVEL(0),
		/**
		 * payment info
		 */
		PAYMENT_INFO(1),
		/**
		 * cart
		 */
		CART(2),
		/**
		 * wishlist
		 */
		WISHLIST(3),
		/**
		 * complete registration
		 */
		COMPLETE_REGISTRATION(4),
		/**
		 * tutorial compele
		 */
		TUTORIAL_COMPELE(5),
		/**
		 * checkout
		 */
		CHECKOUT(6),
		/**
		 * purchase
		 */
		PURCHASE(7),
		/**
		 * rate
		 */
		RATE(8),
		/**
		 * search
		 */
		SEARCH(9),
		/**
		 * spent credits
		 */
		SPENT_CREDITS(10),
		/**
		 * achievement unlock
		 */
		ACHIEVEMENT_UNLOCKED(11),
		/**
		 * look details of the product 
		 */
		CONTENT_VIEW(12),
		/**
		 * it look details of sub-directory
		 */
		LIST_VIEW(13),
		/**
		 * travel book
		 */
		TRAVEL_BOOKING(14),
		/**
		 * share
		 */
		SHARE(15),
		/**
		 * invite
		 */
		INVITE(16),
		/**
		 * login
		 */
		LOGIN(17),
		/**
		 * re-engage
		 */
		REENGAGE(18),
		/**
		 * notification
		 */
		NOTIFICATION(19),
		/**
		 * update
		 */
		UPDATE(20),
		/**
		 * subscription
		 */
		SUBSCRIPTION(21),
		/**
		 * start trial
		 */
		START_TRIAL(22),
		/**
		 * ad click
		 */
		AD_CLICK(23),
		/**
		 * ad view
		 */
		AD_VIEW(24),
		/**
		 *re-engage 
		 */
		RE_ENGAGE(25);
		
		/**
		 * Values 0 to 25 follow declaration order today, but nothing ties them to ordinal(). A new
		 * constant needs its number given explicitly, and nothing checks that two constants do not
		 * share one.
		 */
		private int value = 0;
		private EventName(int value){
			this.value = value;
		}
		 
	     public int getValue() {
	            return value;
	     }
		
	}
	
	/**
	 * event parameter keys
	 */
	public static final class EventParameter{
		
		/**
		 * Every key shares the "af_" prefix. Renaming a value changes the key at every place the
		 * constant is used, while the constant's name stays the same.
		 */
		public static final String CONTENT = "af_content";
		public static final String CURRENCY = "af_currency";	
		public static final String PRICE = "af_price";
		public static final String CONTENT_ID = "af_content_id";		
		public static final String CONTENT_TYPE = "af_content_type";
		public static final String LEVEL = "af_level";		
		public static final String DESCRIPTION = "af_description";
		public static final String REVENUE = "af_revenue";	
		public static final String REGISTRATION_METHOD = "af_registration_method";		
		public static final String MAX_RATING_VALUE = "af_max_rating_value";
		public static final String RATING_VALUE = "af_rating_value";		
		public static final String QUANTITY = "af_quantity";
		public static final String PAYMENT_INFO_AVAILIBLE = "af_payment_info_available";		
		public static final String SCORE = "af_score";
		public static final String SEARCH_STRING = "af_search_string";
		public static final String SUCCESS = "af_success";
	}
	
}
