/*
 * Checks how SystemUserImpl.parseLoginResult reads a login reply: a "Success+" reply with at least
 * four colon-separated fields yields the fourth field, and any other reply throws.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.FailureDetails;
import com.dorvolio.live.client.LiveChessClientException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class SystemUserImplTest {

    @Test
    public void loginResultYieldsTheKeyAfterTheThirdColon() {
        assertEquals("k1", SystemUserImpl.parseLoginResult("Success+a:b:c:k1:x"));
        assertEquals("k1", SystemUserImpl.parseLoginResult("Success+a:b:c:k1"));
        for (String result : new String[]{"Success+abc", "Success+a:b", "Error+Wrong password"}) {
            try {
                SystemUserImpl.parseLoginResult(result);
                fail("Parsed: " + result);
            } catch (LiveChessClientException x) {
                // A reply starting with "Error+" must fail as PASSWORD_FAILED, while a success
                // reply with too few fields, such as "Success+a:b", fails as UNKNOWN.
                assertEquals(result.startsWith("Error+") ? FailureDetails.PASSWORD_FAILED : FailureDetails.UNKNOWN, x.getFailureDetails());
            }
        }
    }
}
