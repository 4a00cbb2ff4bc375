/*
 * Defines the exact string names for XML elements and attributes, plus a few fixed values, in a
 * UTF-16 document covering SMS, MMS, media, contacts, user settings and calendar data. Each nested
 * interface groups the names for one data kind, so callers write qualified references such as
 * XMLTags.Contacts.AddressHome.CITY. Every field is implicitly public static final. The String
 * fields are compile-time constants, which Java inlines into each class that uses them, so a
 * changed value takes effect there only after those classes are recompiled. The settings arrays
 * and the two Calendar lists collect selected names into fixed groups.
 */
package com.cyderel.mobile.backup.sms;

import java.util.Arrays;
import java.util.List;

/**
 * Holds only constants and nested interfaces. The nested interfaces are implicitly static, and
 * those written without a modifier, like Sms, are still public because interface members always
 * are.
 */
public interface XMLTags {
     /**
      * Whatever writes this declaration at the head of a document must also encode the bytes that
      * follow as UTF-16, since an XML parser decodes by the declared encoding. XML also requires
      * the declaration to come first, with nothing before it, not even whitespace.
      */
     String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-16\" ?>";

     /**
      * These fields carry no explicit modifiers but are still public static final, the same as the
      * spelled-out modifiers in the sibling interfaces.
      */
     interface Sms {
		String SENDER_NAME = "SenderName";
		String PROTOCOL = "Protocol";
		String UNREAD = "Unread";
		String SERVICE_CENTER = "ServiCenter";
		String REPLY_PATH = "ReplyPath";
		String BODY = "Body";
		String TYPE = "type";
		String STATUS = "Status";
		String DELIVERY_TIME = "DelivTime";
		String THREAD_ID = "Thread_id";

		/**
		 * Has the same value as Mms.MESSAGE, so the two constants stand for one string and cannot
		 * be told apart by value.
		 */
		String MESSAGE = "Message";
		String FOLDER = "Folder";
		String FOLDER_NAME_ATTR = "name";
		/**
		 * XML names are case-sensitive, so "COUNT" here and Media.MEDIA_COUNT "count" are
		 * different names. Likewise, Sms.FOLDER "Folder" differs from Mms.MMS_FOLDER "FOLDER".
		 * Keep each value's exact case.
		 */
		String COUNT = "COUNT";

		/**
		 * Unlike the other values here, "=" cannot be an XML name on its own.
		 */
		String EQUAL_SIGN = "=";
	}

	public interface Mms {
		public static final String MMS = "MMS";
		public static final String MESSAGE = "Message";
		/**
		 * "FOLDER" is shared with Media.MEDIA_FOLDER, Contacts.CONTACT_FOLDER and
		 * Calendar.CALENDAR, and MMS_COUNT's "COUNT" is shared with the Sms, Contacts and Calendar
		 * counts. A value test alone therefore cannot tell which kind a FOLDER or COUNT name
		 * belongs to.
		 */
		public static final String MMS_FOLDER = "FOLDER";
		public static final String MMS_FOLDER_ATTR_NAME = "name";
		public static final String MMS_COUNT = "COUNT";

		public static final String CLASS = "MsgClass";
		public static final String VERSION = "Version";
		public static final String SUBJECT = "Subj";
		public static final String DATE = "Date";
		public static final String CONTENT_LOCATION = "ContLoc";
		public static final String EXPIRY = "Exp";
		public static final String DELIVERY_TIME = "DelivTime";
		public static final String SIZE = "Size";
		public static final String PRIORITY = "Prior";
		public static final String READ_REPORT = "ReadReport";
		public static final String PRIORITY_HIGH = "H";
		public static final String PRIORITY_NORMAL = "N";
		public static final String PRIORITY_LOW = "L";
		public static final String RESPONSE_STATUS = "RespStat";
		public static final String TYPE = "type";
		public static final String STATUS = "Status";

		public static final String SUBJECT_CHARSET = "SubjChar";
		public static final String CONTENTS_CLASS = "ContClass";
		public static final String CONTENT_TYPE = "ContType";
		public static final String RETRIEVE_STATUS = "RetrStat";
		public static final String RETRIEVE_TEXT = "RetrText";
		public static final String RETRIEVE_TEXT_CHARSET = "RetrChar";
		public static final String READ_STATUS = "ReadStat";
		public static final String LOCKED = "Lock";
		public static final String DELIVERY_REPORT = "Report";

		// PART

		public static final String MIME = "MIME";
		public static final String ATTACHMENT = "ATTACH";

		// ADDR

		public static final String RECIPIENTS = "Recip";
		/**
		 * The four address roles are upper-case words, while RECIPIENTS is mixed-case "Recip".
		 * Case is significant in XML names.
		 */
		public static final String RECIPIENT_FROM = "FROM";
		public static final String RECIPIENT_TO = "TO";
		public static final String RECIPIENT_CC = "CC";
		public static final String RECIPIENT_BCC = "BCC";

		// end of ADDR

		public static final String INBOX = "Inbox";
		public static final String SENT = "Sent";
		public static final String OUTBOX = "Outbox";
		/**
		 * UNREAD, TYPE, STATUS and DELIVERY_TIME have the same values as their Sms counterparts
		 * but are separate constants, so editing one leaves the other unchanged.
		 */
		public static final String UNREAD = "Unread";
		public static final String RESP_TEXT = "RespTxt";

		public static final String REPORT_ALLOWED = "ReportOn";

		public static final String DRAFT = "Draft";
	}

	/**
	 * Media mixes lower-case names ("name", "count", "size") with upper-case ones ("FOLDER",
	 * "ITEM", "EXT"). Each must be written exactly, since "count" here is not the "COUNT" used by
	 * Sms, Mms, Contacts and Calendar.
	 */
	public interface Media {
		public static final String MEDIA_FOLDER = "FOLDER";
		public static final String MEDIA_FOLDER_NAME = "name";
		public static final String MEDIA_COUNT = "count";
		public static final String MEDIA_SIZE = "size";
		public static final String MEDIA_ITEM = "ITEM";
		public static final String MEDIA_EXTENSION = "EXT";

		/**
		 * Some values differ from their constant names; for example, IMAGES is "Pictures" and
		 * RINGTONES is "Tones". Refer to them through the constant, not the word.
		 */
		public static final String MUSIC = "Music";

		public static final String RINGTONES = "Tones";
		public static final String IMAGES = "Pictures";
		public static final String VIDEO = "Video";

	}

	/**
	 * Most Contacts values pair a field code with a short suffix such as "ho", "wo", "ot" or
	 * "mob", as in TELho, TELwo, TELot and TELmob. The suffix is part of the name, so the whole
	 * string must match exactly.
	 */
	public interface Contacts {

		public static final String API5 = "api5";

		/**
		 * These three share their values with Calendar's ELEMENT_COUNT, CALENDAR and EVENT.
		 */
		public static final String CONTACT_COUNT = "COUNT";
		public static final String CONTACT_FOLDER = "FOLDER";
		public static final String CONTACT_ITEM = "ITEM";
		public static final String CONTACT = "CONTACTS";

		public static final String ACCOUNT_NAME = "ACCname";
		public static final String ACCOUNT_TYPE = "ACCtype";

		public static final String RINGTONE = "RINGTONE";
		public static final String IMAGE = "IMG";
		public static final String TIMES_CONTACTED = "CALLED";
		public static final String LAST_TIME_CONTACTED = "LastCall";
		public static final String SEND_TO_VOICEMAIL = "Voicemail";

		public static final String IS_STARRED = "Star";

		// NAME
		public static final String NAME_DISPLAY = "DISPLAY";
		public static final String NAME_PREFIX = "PREFIX";
		public static final String NAME_GIVEN = "GIVEN";
		public static final String NAME_MIDDLE = "MIDDLE";
		public static final String NAME_FAMILY = "FAM";
		public static final String NAME_SUFFIX = "SUFFIX";
		public static final String NAME_PHONETIC_GIVEN = "PHgiven";
		public static final String NAME_PHONETIC_MIDDLE = "PHmiddle";
		public static final String NAME_PHONETIC_FAMILY = "PHfam";

		// NICKNAME
		public static final String NICKNAME_DEFAULT = "NICK";
		public static final String NICKNAME_INITIALS = "NICKinit";
		public static final String NICKNAME_MAIDEN_NAME = "NICKmaiden";
		public static final String NICKNAME_SHORT_NAME = "NICKshort";
		public static final String NICKNAME_OTHER = "NICKot";

		// PHONES
		public static final String TELEPHONE_NUMBER_MAIN = "TELmain";
		public static final String TELEPHONE_NUMBER_CALLBACK = "CALLBACK";
		public static final String TELEPHONE_NUMBER_ISDN = "TELisdn";
		public static final String TELEPHONE_NUMBER_TELEX = "TELEX";
		public static final String TELEPHONE_NUMBER_TTY_TDD = "TtyTdd";

		public static final String TELEPHONE_NUMBER_HOME_FAX = "FAXho";
		public static final String TELEPHONE_NUMBER_WORK_FAX = "FAXwo";
		public static final String TELEPHONE_NUMBER_OTHER_FAX = "FAXot";
		public static final String TELEPHONE_NUMBER_PAGER = "PAGER";
		public static final String TELEPHONE_NUMBER_WORK_PAGER = "PAGERwo";

		public static final String TELEPHONE_NUMBER_IOS = "TELios";

		public static final String TELEPHONE_NUMBER_ASSISTANT = "TELassist";
		public static final String TELEPHONE_NUMBER_MMS = "TELmms";
		public static final String EVENT_BIRTHDAY = "BIRTHDAY";
		public static final String TELEPHONE_NUMBER_CAR = "TELcar";
		public static final String TELEPHONE_NUMBER_COMPANY_MAIN = "TELcomp";
		public static final String TELEPHONE_NUMBER_RADIO = "TELradio";

		public static final String TELEPHONE_NUMBER_HOME_2 = "TELho2";
		public static final String TELEPHONE_NUMBER_MOBILE_2 = "TELmob2";

		public static final String TELEPHONE_NUMBER_HOME = "TELho";
		public static final String TELEPHONE_NUMBER_MOBILE = "TELmob";
		public static final String TELEPHONE_NUMBER_OTHER = "TELot";
		public static final String TELEPHONE_NUMBER_WORK = "TELwo";
		public static final String TELEPHONE_NUMBER_WORK_MOBILE = "MOBILEwo";
		public static final String TELEPHONE_NUMBER_WORK_2 = "TELwo2";

		// EMAIL
		public static final String EMAIL_HOME = "MAILho";
		public static final String EMAIL_MOBILE = "MAILmob";
		public static final String EMAIL_OTHER = "MAILot";
		public static final String EMAIL_WORK = "MAILwo";

		// WEBSITE
		public static final String WEBSITE_HOMEPAGE = "HOMEPAGE";
		public static final String WEBSITE_BLOG = "BLOG";
		public static final String WEBSITE_PROFILE = "WEBprofile";
		public static final String WEBSITE_HOME = "WEBho";
		public static final String WEBSITE_WORK = "WEBwo";
		public static final String WEBSITE_OTHER = "WEBot";
		public static final String WEBSITE_FTP = "FTP";

		// IM
		public static final String IM = "IM";
		/**
		 * Each IM value joins "IM", a two-letter code ("ho", "wo" or "ot") and a service code; for
		 * example, IM_WORK_JABBER is "IM" + "wo" + "JABB" = "IMwoJABB". All three blocks list the
		 * same ten service codes in the same order.
		 */
		public static final String IM_HOME_QQ = "IMhoQQ";
		public static final String IM_HOME_YAHOO = "IMhoYAHOO";
		public static final String IM_HOME_GOOGLE_TALK = "IMhoGOOGLE";
		public static final String IM_HOME_SKYPE = "IMhoSKYPE";
		public static final String IM_HOME_AIM = "IMhoAIM";
		public static final String IM_HOME_ICQ = "IMhoICQ";
		public static final String IM_HOME_JABBER = "IMhoJABB";
		public static final String IM_HOME_NETMEETING = "IMhoNETME";
		public static final String IM_HOME_WINDOWS_LIVE = "IMhoWIND";
		public static final String IM_HOME_OTHER = "IMhoOT";

		public static final String IM_WORK_QQ = "IMwoQQ";
		public static final String IM_WORK_YAHOO = "IMwoYAHOO";
		public static final String IM_WORK_GOOGLE_TALK = "IMwoGOOGLE";
		public static final String IM_WORK_SKYPE = "IMwoSKYPE";
		public static final String IM_WORK_AIM = "IMwoAIM";
		public static final String IM_WORK_ICQ = "IMwoICQ";
		public static final String IM_WORK_JABBER = "IMwoJABB";
		public static final String IM_WORK_NETMEETING = "IMwoNETME";
		public static final String IM_WORK_WINDOWS_LIVE = "IMwoWIND";
		public static final String IM_WORK_OTHER = "IMwoOT";

		public static final String IM_OTHER_QQ = "IMotQQ";
		public static final String IM_OTHER_YAHOO = "IMotYAHOO";
		public static final String IM_OTHER_GOOGLE_TALK = "IMotGOOGLE";
		public static final String IM_OTHER_SKYPE = "IMotSKYPE";
		public static final String IM_OTHER_AIM = "IMotAIM";
		public static final String IM_OTHER_ICQ = "IMotICQ";
		public static final String IM_OTHER_JABBER = "IMotJABB";
		public static final String IM_OTHER_NETMEETING = "IMotNETME";
		public static final String IM_OTHER_WINDOWS_LIVE = "IMotWIND";
		public static final String IM_OTHER_OTHER = "IMotOT";

		// EVENT
		public static final String EVENT_ANNIVERSARY = "ANNIVERSARY";
		public static final String EVENT_OTHER = "EVENTot";
		public static final String NOTE = "NOTE";
		

		//RELATION
		public static final String RELATION_PARENT = "RELparent";
		public static final String RELATION_RELATIVE = "RELrelative";		
		public static final String RELATION_SISTER = "RELsister";
		public static final String RELATION_SPOUSE = "RELspouse";
		
		public static final String RELATION_MANAGER = "RELmanager";
		public static final String RELATION_REFFERED_BY = "RELref";
		public static final String RELATION_PARTNER = "RELpartner";
		public static final String RELATION_DOMESTIC_PARTNER = "RELdomestic";

		public static final String RELATION_OTHER = "RELot";
		public static final String RELATION_MOTHER = "RELmom";
		public static final String RELATION_FRIEND = "RELfriend";
		public static final String RELATION_FATHER = "RELfather";
		public static final String RELATION_ASSISTANT = "RELassist";		
		public static final String RELATION_BROTHER = "RELbrother";
		public static final String RELATION_CHILD = "RELchild";
		
		//GROUP
		public static final String GROUP = "GROUP";
		
		//ORGANIZATION_OTHER
		public interface OrganizationOther{
			/**
			 * The five nested Organization and Address interfaces reuse member names such as TITLE
			 * or CITY, each with a different value. A reference must therefore name the right
			 * nested interface, as in Contacts.OrganizationOther.TITLE, which is "TitleOt".
			 */
			public static final String SYMBOL = "SymbOt";
			public static final String TITLE = "TitleOt";
			public static final String DEPARTMENT = "DeptOt";
			public static final String COMPANY = "CompOt";
			public static final String JOB_DESCRIPTION = "DescrOt";
			public static final String OFFICE_LOCATION = "LocOt";		
			public static final String PHONETIC_NAME = "PhOt";
			public static final String PHONETIC_NAME_STYLE = "PhStOt";
			public static final String ORGANIZATION = "ORGot";
		}
		
		//ORGANIZATION_WORK
		public interface OrganizationWork{
			/**
			 * Values here end in "Wo", except PHONETIC_NAME and PHONETIC_NAME_STYLE, which end in
			 * upper-case "WO". Since case counts, copy these exactly.
			 */
			public static final String SYMBOL = "SymbWo";
			public static final String TITLE = "TitleWo";
			public static final String DEPARTMENT = "DeptWo";
			public static final String COMPANY = "CompWo";
			public static final String JOB_DESCRIPTION = "DescrWo";
			public static final String OFFICE_LOCATION = "LocWo";		
			public static final String PHONETIC_NAME = "PhWO";
			public static final String PHONETIC_NAME_STYLE = "PhStWO";
			public static final String ORGANIZATION = "ORGwo";
		}
		
		//ADDRESS_OTHER
		public interface AddressOther{
			/**
			 * Each address value is a field code plus "Ot", "Wo" or "Ho", while ADDRESS is
			 * upper-case "ADDR" plus a lower-case suffix; for example, AddressWork.ADDRESS is
			 * "ADDRwo".
			 */
			public static final String STREET = "StrOt";
			public static final String POBOX = "PoboxOt";
			public static final String NEIGHBORHOOD = "NeighOt";
			public static final String CITY = "CityOt";
			public static final String REGION = "RegionOt";
			public static final String POSTCODE = "PostOt";
			public static final String COUNTRY = "CountryOt";
			public static final String ADDRESS = "ADDRot";
		}
		
		//ADDRESS_WORK
		public interface AddressWork{
			public static final String STREET = "StrWo";
			public static final String POBOX = "PoboxWo";
			public static final String NEIGHBORHOOD = "NeighWo";
			public static final String CITY = "CityWo";
			public static final String REGION = "RegionWo";
			public static final String POSTCODE = "PostWo";
			public static final String COUNTRY = "CountryWo";
			public static final String ADDRESS = "ADDRwo";
		}
		
		//ADDRESS_HOME
		public interface AddressHome{
			public static final String STREET = "StrHo";
			public static final String POBOX = "PoboxHo";
			public static final String NEIGHBORHOOD = "NeighHo";
			public static final String CITY = "CityHo";
			public static final String REGION = "RegionHo";
			public static final String POSTCODE = "PostHo";
			public static final String COUNTRY = "CountryHo";
			public static final String ADDRESS = "ADDRho";
		}		
		

		// INTERNETCALL
		public static final String INTERNETCALL_HOME = "ICALLho";
		/**
		 * All four values share the "ICALL" prefix and add "ho", "wo", "ot" or "cu".
		 */
		public static final String INTERNETCALL_WORK = "ICALLwo";
		public static final String INTERNETCALL_OTHER = "ICALLot";
		public static final String INTERNETCALL_CUSTOM = "ICALLcu";
		
	
	}

	/**
	 * The three count names pair by name with the COMMON, ANDROID and SYMBIAN headers. APN_HEADER
	 * has no count name here.
	 */
	public interface UserSettings {
		 String SETTINGS = "Settings";

		 String COMMON_HEADER = "Common";
		 String ANDROID_HEADER = "Android";
		 String SYMBIAN_HEADER = "Symbian";
		 String APN_HEADER = "APN";

		 String COMMON_COUNT = "CommonCnt";
		 String ANDROID_COUNT = "AndroidCnt";
		 String SYMBIAN_COUNT = "SymbianCnt";

		 String RINGER_MODE = "ringer";
		 String RINGER_VOLUME = "ringVol";
		 String NOTIFICATION_VOLUME = "notifVol";
		 String AIRPLANE_MODE = "airplane";
		 String BLUETOOTH_DISCOVERABLE = "BtDiscover";
		 String BLUETOOTH_ON = "BtOn";
		 String LOCK_PATTERN = "lock";
		 String USE_ACCELEROMETER_ROTATION = "accRotate";
		 String MUSIC_VOLUME = "musicVol";
		 String CALL_VOLUME = "callVol";
		 String TIME_FORMAT = "time_format";
		 String DATE_FORMAT = "date_format";

		 /**
		  * Built from the constants above, so a changed tag value reaches the array on
		  * recompilation. The order is fixed as written, with RINGER_VOLUME before RINGER_MODE,
		  * which matters to any code that reads the array by index.
		  */
		 String[] COMMON_TAGS = { RINGER_VOLUME, RINGER_MODE, NOTIFICATION_VOLUME, AIRPLANE_MODE };
		 /**
		  * Holds the remaining eight setting names, so each name from RINGER_MODE to DATE_FORMAT
		  * appears in exactly one of the two arrays. A new setting name must be added to one of
		  * them to belong to a group.
		  */
		 String[] ANDROID_TAGS = { BLUETOOTH_DISCOVERABLE, BLUETOOTH_ON, LOCK_PATTERN, USE_ACCELEROMETER_ROTATION,
				MUSIC_VOLUME, CALL_VOLUME, TIME_FORMAT, DATE_FORMAT };
	}

	public interface Calendar {
		/**
		 * The container names reuse the generic "FOLDER", "ITEM" and "COUNT" values rather than
		 * calendar-specific words.
		 */
		public static final String CALENDAR = "FOLDER";

		public static final String ELEMENT_COUNT = "COUNT";
		public static final String EVENT = "ITEM";

		/**
		 * Concatenated with a name, these three pieces form tag text. For example, XML_START +
		 * EVENT + XML_END gives "<ITEM>", and XML_START + XML_CLOSE_TAG + EVENT + XML_END gives
		 * "</ITEM>".
		 */
		public static final String XML_START = "<";
		public static final String XML_END = ">";
		public static final String XML_CLOSE_TAG = "/";

		public static final String EVENT_OWNER_ACCOUNT = "OWNER_ACCOUNT";
		public static final String EVENT_START = "START";

		public static final String EVENT_SUBJECT = "SUBJECT";
		public static final String EVENT_LOCATION = "LOCATION";
		public static final String EVENT_ALL_DAY = "AllDay";
		public static final String EVENT_END = "END";
		public static final String EVENT_DURATION = "DURATION";
		public static final String EVENT_TIMEZONE = "TIMEZONE";
		public static final String EVENT_NOTES = "Notes";

		public static final String EVENT_MEETING_STATUS = "MeetStat";
		public static final String EVENT_MEETING_ORGANIZER_NAME = "MeetOrg";

		public static final String REMINDER = "REMINDER";
		public static final String REMINDER_SET = "RemSet";
		public static final String	REMINDER_MINUTES_BEFORE_START = "RemMinBefore";
		
		public static final String	EVENT_CATEGORIES = "CATEGORIES";
		
		/**
		 * Holds the literal "CATEGORIES" rather than EVENT_CATEGORIES, so the two stay equal only
		 * if both are edited together. Arrays.asList returns a fixed-size list, so add or remove
		 * throws UnsupportedOperationException.
		 */
		public static final List<String> SKIP_WHILE_READING = Arrays.asList(new String[]{"CATEGORIES"});
		
		public interface Symbian{
			/**
			 * Names here mix short codes such as "RecWNo" with full upper-case words such as
			 * "RECURRING_DURATION" and "SENSITIVITY". Both kinds are plain names that must be
			 * matched exactly.
			 */
			public static final String IS_RECURRING = "Rec";
			public static final String RECCURING_WEEK_NUMBER = "RecWNo";
			public static final String RECURRING_DAYOFMONTH = "RecDofM";
			public static final String RECURRING_DAYOFWEEKMASK = "RecDofW";
			public static final String RECURRING_DURATION = "RECURRING_DURATION";
			public static final String RECURRING_ENDTIME = "RECURRING_ENDTIME";
			public static final String RECURRING_INSTANCE = "RECURRING_INSTANCE";
			public static final String RECURRING_INTERVAL = "RecInt";
			public static final String RECURRING_MONTHOFYEAR = "RecDofY";
			public static final String RECURRING_OCCURRENCES = "RecOcc";
			public static final String RECURRING_PATTERNENDDATE = "RecEnd";
			public static final String RECURRING_PATTERNSTARTDATE = "RecStart";
			public static final String RECURRING_STARTTIME = "RECURRING_STARTTIME";
			public static final String RECURRING_TYPE = "RecType";
			public static final String EVENT_SENSITIVITY = "SENSITIVITY";
			
			/**
			 * Lists, as literals and in its own order, the value of each of the fifteen constants
			 * above exactly once. Nothing ties the two, so a value changed in a constant must be
			 * changed here too. Like SKIP_WHILE_READING, it is fixed-size, and contains on it
			 * scans the entries one by one.
			 */
			public static final List<String> SYMBIAN_COMPATIBILITY = Arrays.asList(new String[]{"Rec", "RecOcc", "RecInt", "RecDofW", "RecWNo", "RecDofM",
				"RECURRING_INSTANCE", "RECURRING_DURATION", "RecType", "RecDofY", "RecStart", "RecEnd", "RECURRING_STARTTIME",
				"RECURRING_ENDTIME", "SENSITIVITY"});
		}
	}
}
