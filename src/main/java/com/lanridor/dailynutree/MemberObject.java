package com.lanridor.dailynutree;

/**
 * Gson target for the member in a response's data object.
 */
public class MemberObject
{

    /**
     * Named exactly as the JSON key so Gson fills it. It is null when the key is absent.
     */
    public String mobileapp_login_id;

}
