/*
 * Checks how NameClassifier.parseName splits a full name and which language code it reports. A
 * space-separated name gives "en", with the first part as first name and the rest as last name. A
 * Chinese name gives "zh", with its leading family name as the last name: two characters when the
 * family name is a known two-character one, one character otherwise.
 */
package com.evernote.sdk;

import static org.junit.Assert.assertEquals;

import com.evernote.sdk.name.NameClassifier;
import com.evernote.sdk.name.ParsedName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class NameParsingTest {

    @Test
    public void westernNameSplitsAtTheFirstSpace() {
        // The double space between "Mary" and "Ann" must not leave an empty or space-led last
        // name: only the first gap splits, and the remainder comes back as "Ann Lee".
        ParsedName name = NameClassifier.parseName(RuntimeEnvironment.getApplication(), "Mary  Ann Lee");
        assertEquals("Mary", name.getFirstName());
        assertEquals("Ann Lee", name.getLastName());
        assertEquals("en", name.getRomanized());
    }

    @Test
    public void chineseNameTakesAKnownTwoCharacterFamilyName() {
        ParsedName name = NameClassifier.parseName(RuntimeEnvironment.getApplication(), "欧阳娜娜");
        assertEquals("欧阳", name.getLastName());
        assertEquals("娜娜", name.getFirstName());
        assertEquals("zh", name.getRomanized());
        // A one-character family name: only the first character of the three is taken as the last
        // name.
        assertEquals("王", NameClassifier.parseName(RuntimeEnvironment.getApplication(), "王小明").getLastName());
    }
}
