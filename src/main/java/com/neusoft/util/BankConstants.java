/*
 * Shared string constants: two-digit transaction-type codes, keys for response data and result
 * extras, system property names with their expected values, and the fixed width of an amount
 * value.
 */
package com.neusoft.util;

public class BankConstants {

    /**
     * Codes are compared as strings. SignInActivity reports 04, 05, 07 or 08 as the transaction
     * type.
     */
    public static final String TRANS_TYPE_CONSUME = "00";
    public static final String TRANS_TYPE_UNDO = "01";
    public static final String TRANS_TYPE_RETURNS = "03";
    public static final String TRANS_TYPE_SETTLEMENT = "04";
    public static final String TRANS_TYPE_SIGN_IN = "05";
    public static final String TRANS_TYPE_QUERY = "06";
    public static final String TRANS_TYPE_CORRECT = "07";
    public static final String TRANS_TYPE_SIGN_OUT = "08";
    public static final String TRANS_TYPE_CHECK_THE_BALANCE = "02";
    /**
     * TRANS_STATUS, RSP_CHIN and TRANS_TYPE are the extra keys SignInActivity's fillResult puts
     * into its result intent.
     */
    public static final String TRANS_STATUS = "transStatus";
    public static final String RSP_CHIN = "rspChin";
    public static final String TRANS_TYPE = "TransType";
    public static final String AUTH_CODE = "AuthCode";
    public static final String TRACE_NO = "traceNO";
    public static final String BATCH_NO = "batchNO";
    public static final String REFERENCE_NO = "refNO";
    public static final String CARD_TYPE = "CardType";
    public static final String CARD_NO = "CardNo";
    public static final String TRANSACTION_DATE = "transDate";
    public static final String TRANSACTION_TIME = "transTime";
    public static final String BANK_NAME = "BankName";
    public static final String AMOUNT = "Amount";
    public static final String TERM_ID = "TermId";
    public static final String MERCH_ID = "MerchId";

    public static final String EXPIRE_DATE = "ExpireDate";
    /**
     * Property names for AndroidPropertiesReader. PROPERTY_FIN_TYPE is expected to hold one of the
     * two values below, and ReadLocalConfigUtil defaults its fin type to the "mispos" value.
     */
    public static final String PROP_SERIALNO = "ro.serialno";
    public static final String PROPERTY_FIN_TYPE = "persist.umsips.fin.type";
    public static final String PROPERTY_FIN_TYPE_MISPOS = "mispos";
    public static final String PROPERTY_FIN_TYPE_NEU_FIN = "neufin";

    /**
     * System-property counterparts of the three button flags that ReadLocalConfigUtil reads from
     * its JSON file.
     */
    public static final String PROPERTY_SHOW_OK_BUTTON = "persist.banktrans.ok.bt.show";
    public static final String PROPERTY_SHOW_REPRINT_BUTTON = "persist.reprint.bt.show";
    public static final String PROPERTY_SHOW_BACK_BUTTON = "persist.banktrans.back.bt.show";
    public static final String PRINT_STATUS = "printStatus";

    // length of the amount value
    public static final int LENGTH_OF_AMOUNT_VALUE = 12;

    public static final String INTACT_INFO = "intactInfo";
}
