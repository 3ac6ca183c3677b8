package com.bradetro.vibolive_1.ui.countrypicker;

import com.bradetro.vibolive_1.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A country: ISO 3166 two-letter code, display name, international dial code and flag. All
 * countries are built once; every call hands out the same instances, so a selection marked on one
 * (is_selected) is seen by every list that holds it.
 */
public class Country {

    // ISO code and dial code of every country, "CC<digits>" separated by spaces.
    private static final String DIAL_CODES =
            "AD376 AE971 AF93 AG1268 AI1264 AL355 AM374 AO244 AQ672 AR54 AS1684 AT43 AU61 AW297 AX358 AZ994 "
            + "BA387 BB1246 BD880 BE32 BF226 BG359 BH973 BI257 BJ229 BL590 BM1441 BN673 BO591 BQ599 BR55 BS1242 "
            + "BT975 BV47 BW267 BY375 BZ501 CA1 CC61 CD243 CF236 CG242 CH41 CI225 CK682 CL56 CM237 CN86 CO57 "
            + "CR506 CU53 CV238 CW599 CX61 CY357 CZ420 DE49 DJ253 DK45 DM1767 DO1809 DZ213 EC593 EE372 EG20 "
            + "EH212 ER291 ES34 ET251 FI358 FJ679 FK500 FM691 FO298 FR33 GA241 GB44 GD1473 GE995 GF594 GG44 "
            + "GH233 GI350 GL299 GM220 GN224 GP590 GQ240 GR30 GS500 GT502 GU1671 GW245 GY592 HK852 HM672 HN504 "
            + "HR385 HT509 HU36 ID62 IE353 IL972 IM44 IN91 IO246 IQ964 IR98 IS354 IT39 JE44 JM1876 JO962 JP81 "
            + "KE254 KG996 KH855 KI686 KM269 KN1869 KP850 KR82 KW965 KY1345 KZ7 LA856 LB961 LC1758 LI423 LK94 "
            + "LR231 LS266 LT370 LU352 LV371 LY218 MA212 MC377 MD373 ME382 MF590 MG261 MH692 MK389 ML223 MM95 "
            + "MN976 MO853 MP1670 MQ596 MR222 MS1664 MT356 MU230 MV960 MW265 MX52 MY60 MZ258 NA264 NC687 NE227 "
            + "NF672 NG234 NI505 NL31 NO47 NP977 NR674 NU683 NZ64 OM968 PA507 PE51 PF689 PG675 PH63 PK92 PL48 "
            + "PM508 PN64 PR1787 PS970 PT351 PW680 PY595 QA974 RE262 RO40 RS381 RU7 RW250 SA966 SB677 SC248 "
            + "SD249 SE46 SG65 SH290 SI386 SJ47 SK421 SL232 SM378 SN221 SO252 SR597 SS211 ST239 SV503 SX1721 "
            + "SY963 SZ268 TC1649 TD235 TF262 TG228 TH66 TJ992 TK690 TL670 TM993 TN216 TO676 TR90 TT1868 TV688 "
            + "TW886 TZ255 UA380 UG256 UM1 US1 UY598 UZ998 VA379 VC1784 VE58 VG1284 VI1340 VN84 VU678 WF681 "
            + "WS685 YE967 YT262 ZA27 ZM260 ZW263";

    private static List<Country> all_countries;

    private final String code;
    private final String name;
    private final String dial_code;
    private int flag;

    public boolean is_selected = false;

    private Country(String code, String name, String dial_code) {
        this.code = code;
        this.name = name;
        this.dial_code = dial_code;
    }

    public static synchronized List<Country> getAllCountries() {
        if (all_countries == null) {
            List<Country> list = new ArrayList<>();
            for (String entry : DIAL_CODES.split(" ")) {
                String iso = entry.substring(0, 2);
                list.add(new Country(iso, new Locale("", iso).getDisplayCountry(), "+" + entry.substring(2)));
            }
            final Collator collator = Collator.getInstance();
            Collections.sort(list, new Comparator<Country>() {
                @Override
                public int compare(Country a, Country b) {
                    return collator.compare(a.name, b.name);
                }
            });
            all_countries = Collections.unmodifiableList(list);
        }
        return new ArrayList<>(all_countries);
    }

    /**
     * The country with the ISO code iso (any case), or null when there is none.
     */
    public static Country getCountryByISO(String iso) {
        for (Country country : getAllCountries()) {
            if (country.code.equalsIgnoreCase(iso)) return country;
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dial_code;
    }

    /**
     * The drawable named after the lower-case ISO code. A code that has no drawable (such as "do",
     * which can't be a resource name, being a Java keyword) shows the neutral flag.
     */
    public int getFlag() {
        if (flag == 0) {
            try {
                flag = R.drawable.class.getField(code.toLowerCase(Locale.ENGLISH)).getInt(null);
            } catch (Exception e) {
                flag = R.drawable.flag_neutral;
            }
        }
        return flag;
    }
}
