/*
 * Turns Google place JSON into Place objects and keeps a fixed two-way table between upper-case
 * country names and two-letter country codes. The static block fills that table once, through
 * register. parsePlace reads the top-level fields and coordinates, then folds the
 * address_components array into a map keyed by component type with parseAddressComponents. It
 * copies street, state, country, city and zip from that map, and finally calls formatAddress to
 * build the display string from the fields already set. The country code from the JSON is looked
 * up in countryNamesByCode, and the name found is passed through toTitleCase before it is stored.
 */
package com.evernote.hello.location;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AddressUtil {

    /**
     * Name-to-code lookup, e.g. "GERMANY" gives "DE"; register fills it together with the reverse
     * map below.
     */
    private static Map<String, String> countryCodesByName = new HashMap<String, String>();
    /**
     * Code-to-name lookup used by parsePlace. Keys are case-sensitive, so "us" finds nothing. A
     * code registered twice would keep only the last name.
     */
    private static Map<String, String> countryNamesByCode = new HashMap<String, String>();

    static {
        // Each call adds one entry to both maps. Names are kept exactly as written, including
        // mixed case and parentheses, and only become Title Case when parsePlace runs them through
        // toTitleCase.
        register("AALAND ISLANDS", "AX");
        register("AFGHANISTAN", "AF");
        register("ALBANIA", "AL");
        register("ALGERIA", "DZ");
        register("AMERICAN SAMOA", "AS");
        register("ANDORRA", "AD");
        register("ANGOLA", "AO");
        register("ANGUILLA", "AI");
        register("ANTARCTICA", "AQ");
        register("ANTIGUA AND BARBUDA", "AG");
        register("ARGENTINA", "AR");
        register("ARMENIA", "AM");
        register("ARUBA", "AW");
        register("AUSTRALIA", "AU");
        register("AUSTRIA", "AT");
        register("AZERBAIJAN", "AZ");
        register("BAHAMAS", "BS");
        register("BAHRAIN", "BH");
        register("BANGLADESH", "BD");
        register("BARBADOS", "BB");
        register("BELARUS", "BY");
        register("BELGIUM", "BE");
        register("BELIZE", "BZ");
        register("BENIN", "BJ");
        register("BERMUDA", "BM");
        register("BHUTAN", "BT");
        register("BOLIVIA", "BO");
        register("BOSNIA AND HERZEGOWINA", "BA");
        register("BOTSWANA", "BW");
        register("BOUVET ISLAND", "BV");
        register("BRAZIL", "BR");
        register("BRITISH INDIAN OCEAN TERRITORY", "IO");
        register("BRUNEI DARUSSALAM", "BN");
        register("BULGARIA", "BG");
        register("BURKINA FASO", "BF");
        register("BURUNDI", "BI");
        register("CAMBODIA", "KH");
        register("CAMEROON", "CM");
        register("CANADA", "CA");
        register("CAPE VERDE", "CV");
        register("CAYMAN ISLANDS", "KY");
        register("CENTRAL AFRICAN REPUBLIC", "CF");
        register("CHAD", "TD");
        register("CHILE", "CL");
        register("CHINA", "CN");
        register("CHRISTMAS ISLAND", "CX");
        register("COCOS (KEELING) ISLANDS", "CC");
        register("COLOMBIA", "CO");
        register("COMOROS", "KM");
        register("CONGO, Democratic Republic of (was Zaire)", "CD");
        register("CONGO, Republic of", "CG");
        register("COOK ISLANDS", "CK");
        register("COSTA RICA", "CR");
        register("COTE D'IVOIRE", "CI");
        register("CROATIA (local name: Hrvatska)", "HR");
        register("CUBA", "CU");
        register("CYPRUS", "CY");
        register("CZECH REPUBLIC", "CZ");
        register("DENMARK", "DK");
        register("DJIBOUTI", "DJ");
        register("DOMINICA", "DM");
        register("DOMINICAN REPUBLIC", "DO");
        register("ECUADOR", "EC");
        register("EGYPT", "EG");
        register("EL SALVADOR", "SV");
        register("EQUATORIAL GUINEA", "GQ");
        register("ERITREA", "ER");
        register("ESTONIA", "EE");
        register("ETHIOPIA", "ET");
        register("FALKLAND ISLANDS (MALVINAS)", "FK");
        register("FAROE ISLANDS", "FO");
        register("FIJI", "FJ");
        register("FINLAND", "FI");
        register("FRANCE", "FR");
        register("FRENCH GUIANA", "GF");
        register("FRENCH POLYNESIA", "PF");
        register("FRENCH SOUTHERN TERRITORIES", "TF");
        register("GABON", "GA");
        register("GAMBIA", "GM");
        register("GEORGIA", "GE");
        register("GERMANY", "DE");
        register("GHANA", "GH");
        register("GIBRALTAR", "GI");
        register("GREECE", "GR");
        register("GREENLAND", "GL");
        register("GRENADA", "GD");
        register("GUADELOUPE", "GP");
        register("GUAM", "GU");
        register("GUATEMALA", "GT");
        register("GUINEA", "GN");
        register("GUINEA-BISSAU", "GW");
        register("GUYANA", "GY");
        register("HAITI", "HT");
        register("HEARD AND MC DONALD ISLANDS", "HM");
        register("HONDURAS", "HN");
        register("HONG KONG", "HK");
        register("HUNGARY", "HU");
        register("ICELAND", "IS");
        register("INDIA", "IN");
        register("INDONESIA", "ID");
        register("IRAN (ISLAMIC REPUBLIC OF)", "IR");
        register("IRAQ", "IQ");
        register("IRELAND", "IE");
        register("ISRAEL", "IL");
        register("ITALY", "IT");
        register("JAMAICA", "JM");
        register("JAPAN", "JP");
        register("JORDAN", "JO");
        register("KAZAKHSTAN", "KZ");
        register("KENYA", "KE");
        register("KIRIBATI", "KI");
        register("KOREA, DEMOCRATIC PEOPLE'S REPUBLIC OF", "KP");
        register("KOREA, REPUBLIC OF", "KR");
        register("KUWAIT", "KW");
        register("KYRGYZSTAN", "KG");
        register("LAO PEOPLE'S DEMOCRATIC REPUBLIC", "LA");
        register("LATVIA", "LV");
        register("LEBANON", "LB");
        register("LESOTHO", "LS");
        register("LIBERIA", "LR");
        register("LIBYAN ARAB JAMAHIRIYA", "LY");
        register("LIECHTENSTEIN", "LI");
        register("LITHUANIA", "LT");
        register("LUXEMBOURG", "LU");
        register("MACAU", "MO");
        register("MACEDONIA, THE FORMER YUGOSLAV REPUBLIC OF", "MK");
        register("MADAGASCAR", "MG");
        register("MALAWI", "MW");
        register("MALAYSIA", "MY");
        register("MALDIVES", "MV");
        register("MALI", "ML");
        register("MALTA", "MT");
        register("MARSHALL ISLANDS", "MH");
        register("MARTINIQUE", "MQ");
        register("MAURITANIA", "MR");
        register("MAURITIUS", "MU");
        register("MAYOTTE", "YT");
        register("MEXICO", "MX");
        register("MICRONESIA, FEDERATED STATES OF", "FM");
        register("MOLDOVA, REPUBLIC OF", "MD");
        register("MONACO", "MC");
        register("MONGOLIA", "MN");
        register("MONTSERRAT", "MS");
        register("MOROCCO", "MA");
        register("MOZAMBIQUE", "MZ");
        register("MYANMAR", "MM");
        register("NAMIBIA", "NA");
        register("NAURU", "NR");
        register("NEPAL", "NP");
        register("NETHERLANDS", "NL");
        register("NETHERLANDS ANTILLES", "AN");
        register("NEW CALEDONIA", "NC");
        register("NEW ZEALAND", "NZ");
        register("NICARAGUA", "NI");
        register("NIGER", "NE");
        register("NIGERIA", "NG");
        register("NIUE", "NU");
        register("NORFOLK ISLAND", "NF");
        register("NORTHERN MARIANA ISLANDS", "MP");
        register("NORWAY", "NO");
        register("OMAN", "OM");
        register("PAKISTAN", "PK");
        register("PALAU", "PW");
        register("PALESTINIAN TERRITORY, Occupied", "PS");
        register("PANAMA", "PA");
        register("PAPUA NEW GUINEA", "PG");
        register("PARAGUAY", "PY");
        register("PERU", "PE");
        register("PHILIPPINES", "PH");
        register("PITCAIRN", "PN");
        register("POLAND", "PL");
        register("PORTUGAL", "PT");
        register("PUERTO RICO", "PR");
        register("QATAR", "QA");
        register("REUNION", "RE");
        register("ROMANIA", "RO");
        register("RUSSIAN FEDERATION", "RU");
        register("RWANDA", "RW");
        register("SAINT HELENA", "SH");
        register("SAINT KITTS AND NEVIS", "KN");
        register("SAINT LUCIA", "LC");
        register("SAINT PIERRE AND MIQUELON", "PM");
        register("SAINT VINCENT AND THE GRENADINES", "VC");
        register("SAMOA", "WS");
        register("SAN MARINO", "SM");
        register("SAO TOME AND PRINCIPE", "ST");
        register("SAUDI ARABIA", "SA");
        register("SENEGAL", "SN");
        register("SERBIA AND MONTENEGRO", "CS");
        register("SEYCHELLES", "SC");
        register("SIERRA LEONE", "SL");
        register("SINGAPORE", "SG");
        register("SLOVAKIA", "SK");
        register("SLOVENIA", "SI");
        register("SOLOMON ISLANDS", "SB");
        register("SOMALIA", "SO");
        register("SOUTH AFRICA", "ZA");
        register("SOUTH GEORGIA AND THE SOUTH SANDWICH ISLANDS", "GS");
        register("SPAIN", "ES");
        register("SRI LANKA", "LK");
        register("SUDAN", "SD");
        register("SURINAME", "SR");
        register("SVALBARD AND JAN MAYEN ISLANDS", "SJ");
        register("SWAZILAND", "SZ");
        register("SWEDEN", "SE");
        register("SWITZERLAND", "CH");
        register("SYRIAN ARAB REPUBLIC", "SY");
        register("TAIWAN", "TW");
        register("TAJIKISTAN", "TJ");
        register("TANZANIA, UNITED REPUBLIC OF", "TZ");
        register("THAILAND", "TH");
        register("TIMOR-LESTE", "TL");
        register("TOGO", "TG");
        register("TOKELAU", "TK");
        register("TONGA", "TO");
        register("TRINIDAD AND TOBAGO", "TT");
        register("TUNISIA", "TN");
        register("TURKEY", "TR");
        register("TURKMENISTAN", "TM");
        register("TURKS AND CAICOS ISLANDS", "TC");
        register("TUVALU", "TV");
        register("UGANDA", "UG");
        register("UKRAINE", "UA");
        register("UNITED ARAB EMIRATES", "AE");
        register("UNITED KINGDOM", "GB");
        register("UNITED STATES", "US");
        register("UNITED STATES MINOR OUTLYING ISLANDS", "UM");
        register("URUGUAY", "UY");
        register("UZBEKISTAN", "UZ");
        register("VANUATU", "VU");
        register("VATICAN CITY STATE (HOLY SEE)", "VA");
        register("VENEZUELA", "VE");
        register("VIET NAM", "VN");
        register("VIRGIN ISLANDS (BRITISH)", "VG");
        register("VIRGIN ISLANDS (U.S.)", "VI");
        register("WALLIS AND FUTUNA ISLANDS", "WF");
        register("WESTERN SAHARA", "EH");
        register("YEMEN", "YE");
        register("ZAMBIA", "ZM");
        register("ZIMBABWE", "ZW");
    }

    /**
     * Converts a value given in microdegrees to degrees.
     */
    public static double microdegreesToDegrees(int microdegrees) {
        // The cast to double comes first so the fraction is kept, e.g. 37422005 gives 37.422005
        // rather than the 37 that integer division would give.
        return ((double) microdegrees) / 1E6;
    }

    /**
     * Synthesize a nicely-formatted full address
     */
    private static void formatAddress(Place place) {
        // 1 Build the address string from the individual field parts that form
        // the address.
        StringBuilder streetLine = new StringBuilder();
        StringBuilder cityStateLine = new StringBuilder();
        StringBuilder countryPostanetLine = new StringBuilder();

        if (place.hasStreet()) {
            streetLine.append(place.getStreet());
        }

        // The city and the state share a line, e.g. "Springfield, Illinois".
        if (place.hasCity()) {
            cityStateLine.append(place.getCity());
        }
        // The ", " separator is added only when a city is already on the line, so a state alone
        // gives just "Illinois".
        if (!TextUtils.isEmpty(place.getState())) {
            cityStateLine.append(cityStateLine.length() > 0 ? ", " : "").append(place.getState());
        }

        if (place.hasCountry()) {
            countryPostanetLine.append(place.getCountry());
        }

        // Lines are joined with "\n" only between non-empty lines, so absent parts leave no blank
        // lines. For example, with no street, city "Springfield", state "Illinois" and country
        // "United States", the result is "Springfield, Illinois\nUnited States".
        StringBuilder source = new StringBuilder(streetLine);

        if (cityStateLine.length() > 0) {
            if (streetLine.length() > 0) {
                source.append("\n");
            }

            source.append(cityStateLine);
        }

        if (countryPostanetLine.length() > 0) {
            // The newline depends on either earlier line being non-empty, so a country alone
            // yields "United States" with no leading newline.
            if ((streetLine.length() > 0) || (cityStateLine.length() > 0)) {
                source.append("\n");
            }

            source.append(countryPostanetLine);
        }

        // 2 Trim surrounding whitespace
        String address = source.toString().trim();
        // The stored string is empty when street, city, state and country are all absent.
        place.setFormattedAddress(address);
    }

    /**
     * Produce an EN-US lower-case, title-case String.
     *
     * @param input - String to transform.
     * @return Title Case String
     */
    private static String toTitleCase(String input) {
        // 1 Lower case everything and create our reusable elements
        String title = input.toLowerCase(Locale.US);
        StringBuilder builder = new StringBuilder(title.length());

        // 2 Loop through each word in the source string and produce a Title Case
        // version of the word.
        String[] lower = title.split("\\s");
        // Input must contain no empty words. Two whitespace characters in a row split into an
        // empty word, and charAt(0) on it throws StringIndexOutOfBoundsException; the names in the
        // country table use single spaces.
        int patternCnt = lower.length;

        // Only the first character of each whitespace-separated word is raised. So "UNITED STATES"
        // gives "United States", "COCOS (KEELING) ISLANDS" gives "Cocos (keeling) Islands" and
        // "GUINEA-BISSAU" gives "Guinea-bissau".
        for (int patternIdx = 0; patternIdx < patternCnt; patternIdx++) {
            // 3 Separate every word after the first with a space
            if (patternIdx > 0) {
                // Words are rejoined with a single space, so a tab or newline in the input comes
                // out as a space.
                builder.append(" ");
            }

            // 4 Uppercase the first character
            builder.append(Character.toUpperCase(lower[patternIdx].charAt(0)));
            builder.append(lower[patternIdx].substring(1));
        }

        // 5 Convert the builder to a Java String
        return builder.toString();
    }

    /**
     * Create A Place from the first object of a google place result array
     *
     * @param jresult - google place results
     * @return A Place object, which may be null
     */
    public static Place parsePlace(JSONArray jresult) {
        Place place = null;

        if (jresult == null) {
            Log.e("AddressUtil", "Can't get place from google place because it is null");
        } else {
            // optJSONObject(0) yields null for an empty array or a non-object first element, and
            // the object overload then logs and returns null. Elements after the first are never
            // read.
            place = parsePlace(jresult.optJSONObject(0));
        }

        return place;
    }

    /**
     * Create A Place from google place json object
     *
     * @param resultObject - google place result
     * @return A Place object, which may be null
     */
    public static Place parsePlace(JSONObject resultObject) {
        Place place = null;

        if (resultObject == null) {
            Log.e("AddressUtil", "Can't get place from google place because it is null");
        } else {
            place = new Place();
            // optString returns an empty string, not null, for an absent key, so vicinity,
            // reference, name, url, website and id are always set, possibly to "".
            place.setVicinity(resultObject.optString("vicinity"));
            JSONObject geometry = resultObject.optJSONObject("geometry");

            // Latitude and longitude are each set only when their key is present; a result without
            // geometry leaves both untouched.
            if (geometry != null) {
                JSONObject location = geometry.optJSONObject("location");

                if ((location != null) && location.has("lat")) {
                    place.setLatitude(location.optDouble("lat"));
                }

                if ((location != null) && location.has("lng")) {
                    place.setLongitude(location.optDouble("lng"));
                }
            }

            place.setGoogleReference(resultObject.optString("reference"));
            place.setName(resultObject.optString("name"));
            place.setUrl(resultObject.optString("url"));
            place.setPlaceWebSite(resultObject.optString("website"));
            place.setGoogleId(resultObject.optString("id"));
            JSONArray address_components = resultObject.optJSONArray("address_components");
            // parseAddressComponents never returns null; a missing array gives an empty map, so
            // only the top-level fields above get filled.
            Map<String, Pair<String, String>> componentsMap = parseAddressComponents(address_components);

            if (componentsMap.containsKey("route")) {
                // Each pair holds (long_name, short_name), and the short name is used when
                // long_name is null. For example, street_number "1600" and route "Amphitheatre
                // Parkway" give "1600 Amphitheatre Parkway". A street number without a route is
                // dropped.
                String streetNumber = "";

                if (componentsMap.containsKey("street_number")) {
                    Pair<String, String> streetNumberPair = componentsMap.get("street_number");
                    streetNumber = ((streetNumberPair.first != null) ? streetNumberPair.first : streetNumberPair.second) + " ";
                }

                Pair<String, String> routePair = componentsMap.get("route");
                place.setStreet(streetNumber + ((routePair.first != null) ? routePair.first : routePair.second));
            }

            if (componentsMap.containsKey("administrative_area_level_1")) {
                Pair<String, String> pair = componentsMap.get("administrative_area_level_1");
                place.setState((pair.first != null) ? pair.first : pair.second);
            }

            if (componentsMap.containsKey("country")) {
                Pair<String, String> pair = componentsMap.get("country");
                // Unlike the other fields, the short name is preferred here because it is the code
                // looked up in countryNamesByCode. For example, long "United States" and short
                // "US" store ISO code "US" and country "United States".
                String country = !TextUtils.isEmpty(pair.second) ? pair.second : pair.first;
                place.setIsoCountryCode(country);

                // A code missing from the table still sets the ISO code, but no country name is
                // stored for the formatted address to use.
                if ((country != null) && countryNamesByCode.containsKey(country)) {
                    place.setCountry(toTitleCase(countryNamesByCode.get(country)));
                }
            }

            if (componentsMap.containsKey("locality")) {
                Pair<String, String> pair = componentsMap.get("locality");
                place.setCity((pair.first != null) ? pair.first : pair.second);
            }

            if (componentsMap.containsKey("postal_code")) {
                Pair<String, String> pair = componentsMap.get("postal_code");
                place.setZipCode((pair.first != null) ? pair.first : pair.second);
            }

            // Must come after every setter above, since formatAddress builds only from fields
            // already on the place.
            formatAddress(place);
        }

        return place;
    }

    /**
     * Maps every type string of every component to that component's (long_name, short_name) pair.
     * For example, a component with types ["locality","political"] is stored under both keys. When
     * two components share a type, the later one overwrites the earlier.
     */
    private static Map<String, Pair<String, String>> parseAddressComponents(JSONArray address_components) {
        Map<String, Pair<String, String>> componentsMap = new HashMap<String, Pair<String, String>>();

        if (address_components != null) {
            for (int i = 0; i < address_components.length(); i++) {
                JSONObject componentObject = address_components.optJSONObject(i);

                // The loop stops at the first entry that is not an object or has no types array,
                // so no component after it is read.
                if (componentObject == null) {
                    break;
                }

                JSONArray types = componentObject.optJSONArray("types");

                if (types == null) {
                    break;
                }

                for (int j = 0; j < types.length(); j++) {
                    String type = types.optString(j);

                    if (type != null) {
                        // optString with a null default keeps a missing long_name as null, which
                        // parsePlace tests to fall back to the short name; a missing short_name
                        // becomes "".
                        componentsMap.put(
                                type,
                                new Pair<String, String>(
                                        componentObject.optString("long_name", null),
                                        componentObject.optString("short_name")));
                    }
                }
            }
        }

        return componentsMap;
    }

    /**
     * Writing both directions keeps each map the inverse of the other as long as names and codes
     * stay unique.
     */
    private static void register(String country, String code) {
        countryCodesByName.put(country, code);
        countryNamesByCode.put(code, country);
    }
}
