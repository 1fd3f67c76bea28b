/*
 * Gson target for the OTP verification reply: a status code and member data.
 */
package com.lanridor.dailynutree;

public class VerificationResponseParser
{
    public MemberObject data;

    public int status;


}
