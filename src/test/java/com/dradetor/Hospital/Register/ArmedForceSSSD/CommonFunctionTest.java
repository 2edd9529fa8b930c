/*
 * Checks that CommonFunction.htmlUnicodeToJavaUnicode turns decimal character references into
 * characters, giving a surrogate pair for a code point above 65535, and keeps the other text.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD;

import static org.junit.Assert.assertEquals;

import com.dradetor.mobile.register.common.libary.CommonFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonFunctionTest {

    @Test
    public void numericEntitiesDecodeToTheirCharacters() {
        assertEquals("門A診中\uD83D\uDE00。", CommonFunction.htmlUnicodeToJavaUnicode("門&#65;診&#20013;&#128512;。"));
    }
}
