package com.lanridor.dailynutree;

/**
 * Gson target for the login and resend responses.
 */
public class LoginResponseParser
{

    public int status;
    public String error_msg;

}
