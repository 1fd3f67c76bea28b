package com.lanridor.dailynutree;

/**
 * Gson target for the login and resend responses.
 */
public class LoginResponseParser
{

    /**
     * Field names must match the JSON keys. A missing status stays 0, which is not 200.
     */
    public MemberObject data;

    public int status;
    public String error_msg;

}
