/*
 * Holds database table and column names as string constants, so code building SQL refers to one
 * spelling for each. They fall into three groups: shared black-list, white-list and blocked
 * tables; the SMS sent and received tables with their columns; and a combined calls-and-SMS log
 * table with its direction and blocking columns.
 */
package com.cyderel.mobile.mobilesecurity.LogManager;

public interface BG_TableStructure {
	//Shared Table name
	public static final String TABLE_BLACK_LIST  = "BlackList";
	public static final String TABLE_WHITE_LIST  = "WhiteList";
	public static final String TABLE_BLOCKED     = "Blocked";
	
	//SMS Tables names
	public static final String TABLE_SMS_SENT       = "SMS_Sent";
	public static final String TABLE_SMS_RECEIVED   = "SMS_Received";
	
	//SMS columns
	public static final String COLUMN_SMS_SENT_TO      = "SentTo";
	public static final String COLUMN_SMS_SENDER_INFO  = "Sender";
	public static final String COLUMN_SMS_BODY         = "Body";
	public static final String COLUMN_DATE             = "Date";
	public static final String COLUMN_TYPE             = "Type";

	
	

    public static final String TABLE_LOGS_CALLS_AND_SMS   = "callsandsms";
    public static final String COLUMN_DIRECTION  = "Direction";
    /**
     * This value is the exact name SQL uses, so any edit changes which column every query built
     * from the constant refers to.
     */
    public static final String COLUMN_INCOMING   = "incomming";
    public static final String COLUMN_OUTGOING   = "outgoing";
    public static final String COLUMN_BLOCKCALL   = "blockcall";
    public static final String COLUMN_BLOCKSMS   = "blocksms";

}
