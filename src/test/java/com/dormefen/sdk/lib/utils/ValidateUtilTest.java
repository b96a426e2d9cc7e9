/*
 * Pins down which inputs ValidateUtil's format checks accept, that its decode undoes
 * MyAesUtils.encrypt and yields an empty string on empty or undecodable input, and that IDCard
 * accepts an 18-character number only with a matching check character and a real birth date.
 */
package com.dormefen.sdk.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dormefen.sdk.lib.utils.core.MyAesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidateUtilTest {

    @Test
    public void inputFormats() {
        // Eleven digits led by 1 pass; ten digits, a leading 2 or null fail.
        assertTrue(ValidateUtil.checkPhoneNum("13800138000"));
        assertFalse(ValidateUtil.checkPhoneNum("1380013800"));
        assertFalse(ValidateUtil.checkPhoneNum("23800138000"));
        assertFalse(ValidateUtil.checkPhoneNum(null));

        // 1234 passes, while a letter inside or only three digits fail.
        assertTrue(ValidateUtil.checkCode("1234"));
        assertFalse(ValidateUtil.checkCode("12a4"));
        assertFalse(ValidateUtil.checkCode("123"));

        assertTrue(ValidateUtil.checkEmail("player.one@mail.example"));
        assertFalse(ValidateUtil.checkEmail("player@"));

        // Names of two or more Chinese characters pass, a middle dot between parts is allowed, and
        // a single character or Latin letters fail.
        assertTrue(ValidateUtil.checkName("张三"));
        assertTrue(ValidateUtil.checkName("买买提·艾力"));
        assertFalse(ValidateUtil.checkName("张"));
        assertFalse(ValidateUtil.checkName("Zhang San"));

        // Six letters and digits pass; five characters or an inner space fail.
        assertTrue(ValidateUtil.isPwdEnable("abc123"));
        assertFalse(ValidateUtil.isPwdEnable("abc12"));
        assertFalse(ValidateUtil.isPwdEnable("abc 123"));

        assertTrue(ValidateUtil.isAccountEnable("player_1"));
        assertFalse(ValidateUtil.isAccountEnable("1player"));
        // A blend account needs both letters and digits and may not begin with a digit, so all
        // letters, all digits or a leading digit fail.
        assertTrue(ValidateUtil.isBlendAccountEnable("player1"));
        assertFalse(ValidateUtil.isBlendAccountEnable("playerone"));
        assertFalse(ValidateUtil.isBlendAccountEnable("12345678"));
        assertFalse(ValidateUtil.isBlendAccountEnable("1player"));
    }

    @Test
    public void decodeReversesTheCipher() {
        // A value encrypted with the same key and id comes back as the plain text; text that is
        // not Base64 gives an empty string instead of an exception.
        assertEquals("", ValidateUtil.decode("id", "", "key"));
        String stored = MyAesUtils.encrypt("player1", "key", "id");
        assertEquals("player1", ValidateUtil.decode("id", stored, "key"));
        assertEquals("", ValidateUtil.decode("other-id", "not base64 data!", "key"));
    }

    @Test
    public void idCardCheckDigitAndBirthDate() {
        // The check character X passes in either case, while a wrong final digit, month 13,
        // seventeen characters or null fail.
        assertTrue(IDCard.isValidate("11010519491231002X"));
        assertTrue(IDCard.isValidate("11010519491231002x"));
        assertFalse(IDCard.isValidate("110105194912310021"));
        assertFalse(IDCard.isValidate("110105194913310020"));
        assertFalse(IDCard.isValidate("11010519491231002"));
        assertFalse(IDCard.isValidate(null));
    }
}
