/*
 * Holds a fixed lookup table from two-letter keys to pipe-delimited strings giving a country or
 * territory name, a three-letter code and a dialing prefix. The whole table lives in one public
 * static map that the static initializer fills when the class is first initialized, so any reader
 * sees the full set without calling a setup method. A caller gets the parts by splitting a value
 * on the pipe character; for example "Germany|DEU|49" yields the name Germany, the code DEU and
 * the prefix 49. The class declares no methods, so all reads and any changes go through the field
 * itself.
 */
package com.dorrania.app.galaxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Declares no methods and no instance fields, so creating an instance gives nothing beyond what
 * the static map already offers.
 */
public class CountryCode {

	/**
	 * The final modifier fixes only the reference; the HashMap contents stay open to put and
	 * remove from any code. HashMap keeps no insertion order, so a list built by iterating this
	 * map will not come out alphabetical even though most puts below run in name order.
	 */
	public static final  Map<String, String> country2phone = new HashMap<String, String>();

	
	
	static {
		// The static initializer runs once, during class initialization, which the JVM completes
		// before any thread can read the field. So every entry is present before the first lookup,
		// as long as no code writes to the map later.
		country2phone.put("AF", "Afghanistan|AFG|93");
		// A put with an existing key replaces the stored value, so this second AF put leaves one
		// AF entry holding the same string.
		country2phone.put("AF", "Afghanistan|AFG|93");
		country2phone.put("AL", "Albania|ALB|355");
		country2phone.put("DZ", "Algeria|DZA|213");
		country2phone.put("AS", "American Samoa|ASM|684");
		country2phone.put("AD", "Andorra|AND|376");
		country2phone.put("AO", "Angola|AGO|244");
		country2phone.put("AI", "Anguilla|AIA|1264");
		country2phone.put("AQ", "Antarctica|ATA|672");
		country2phone.put("AG", "Antigua And Barbuda|ATG|1268");
		country2phone.put("AR", "Argentina|ARG|54");
		country2phone.put("AM", "Armenia|ARM|374");
		country2phone.put("AW", "Aruba|ABW|297");
		country2phone.put("AU", "Australia|AUS|61");
		country2phone.put("AT", "Austria|AUT|43");
		country2phone.put("AZ", "Azerbaijan|AZE|994");
		country2phone.put("BS", "Bahamas|BHS|1242");
		country2phone.put("BH", "Bahrain|BHR|973");
		country2phone.put("BD", "Bangladesh|BGD|880");
		country2phone.put("BB", "Barbados|BRB|1246");
		country2phone.put("BY", "Belarus|BLR|375");
		country2phone.put("BE", "Belgium|BEL|32");
		country2phone.put("BZ", "Belize|BLZ|501");
		country2phone.put("BJ", "Benin|BEN|229");
		country2phone.put("BM", "Bermuda|BMU|1441");
		country2phone.put("BT", "Bhutan|BTN|975");
		country2phone.put("BO", "Bolivia|BOL|591");
		country2phone.put("BA", "Bosnia And Herzegovina|BIH|387");
		country2phone.put("BW", "Botswana|BWA|267");
		// Several entries, this one included, carry 0 in the last field instead of a real prefix.
		// Code that turns that field into a dial prefix has to treat 0 as a case of its own rather
		// than prepend it to a number.
		country2phone.put("BV", "Bouvet Island|BVT|0");
		country2phone.put("BR", "Brazil|BRA|55");
		country2phone.put("IO", "British Indian Ocean Territory|IOT|246");
		country2phone.put("BN", "Brunei Darussalam|BRN|673");
		country2phone.put("BG", "Bulgaria|BGR|359");
		country2phone.put("BF", "Burkina Faso|BFA|226");
		country2phone.put("BI", "Burundi|BDI|257");
		country2phone.put("KH", "Cambodia|KHM|855");
		country2phone.put("CM", "Cameroon|CMR|237");
		// "1" is shared with US, so a dial code does not map back to one key. The same holds for 7
		// (KZ, RU) and 61 (AU, CC), among others.
		country2phone.put("CA", "Canada|CAN|1");
		country2phone.put("CV", "Cape Verde|CPV|238");
		country2phone.put("KY", "Cayman Islands|CYM|1345");
		country2phone.put("CF", "Central African Republic|CAF|236");
		country2phone.put("TD", "Chad|TCD|235");
		country2phone.put("CL", "Chile|CHL|56");
		country2phone.put("CN", "China|CHN|86");
		// CX has 618 while CC and AU have 61. A longest-prefix search over the dial fields picks
		// CX for a number that starts with 618, while a shortest-first search would stop at 61 and
		// return AU or CC.
		country2phone.put("CX", "Christmas Island|CXR|618");
		country2phone.put("CC", "Cocos (Keeling); Islands|CCK|61");
		country2phone.put("CO", "Colombia|COL|57");
		country2phone.put("KM", "Comoros|COM|269");
		country2phone.put("CG", "Congo|COG|242");
		// Names may contain commas, as here, so writing these values to a comma-separated format
		// needs quoting. Only the pipe separates fields.
		country2phone.put("CD", "Congo, The Democratic Republic Of The|COD|243");
		country2phone.put("CK", "Cook Islands|COK|682");
		country2phone.put("CR", "Costa Rica|CRI|506");
		country2phone.put("HR", "Croatia|HRV|385");
		country2phone.put("CU", "Cuba|CUB|53");
		country2phone.put("CY", "Cyprus|CYP|357");
		country2phone.put("CZ", "Czech Republic|CZE|420");
		country2phone.put("DK", "Denmark|DNK|45");
		country2phone.put("DJ", "Djibouti|DJI|253");
		country2phone.put("DM", "Dominica|DMA|1767");
		country2phone.put("DO", "Dominican Republic|DOM|1809");
		country2phone.put("EC", "Ecuador|ECU|593");
		country2phone.put("EG", "Egypt|EGY|20");
		country2phone.put("SV", "El Salvador|SLV|503");
		country2phone.put("GQ", "Equatorial Guinea|GNQ|240");
		country2phone.put("ER", "Eritrea|ERI|291");
		country2phone.put("EE", "Estonia|EST|372");
		country2phone.put("ET", "Ethiopia|ETH|251");
		// The semicolon is part of the name field, as in the Cocos and Holy See entries; splitting
		// on the pipe keeps it, so a displayed name ends with ";".
		country2phone.put("FK", "Falkland Islands (Malvinas);|FLK|500");
		country2phone.put("FO", "Faroe Islands|FRO|298");
		country2phone.put("FJ", "Fiji|FJI|679");
		country2phone.put("FI", "Finland|FIN|358");
		country2phone.put("FR", "France|FRA|33");
		country2phone.put("GF", "French Guiana|GUF|594");
		country2phone.put("PF", "French Polynesia|PYF|689");
		country2phone.put("TF", "French Southern Territories|ATF|262");
		country2phone.put("GA", "Gabon|GAB|241");
		country2phone.put("GM", "Gambia|GMB|220");
		country2phone.put("GE", "Georgia|GEO|995");
		country2phone.put("DE", "Germany|DEU|49");
		country2phone.put("GH", "Ghana|GHA|233");
		country2phone.put("GI", "Gibraltar|GIB|350");
		country2phone.put("GR", "Greece|GRC|30");
		country2phone.put("GL", "Greenland|GRL|299");
		country2phone.put("GD", "Grenada|GRD|1473");
		country2phone.put("GP", "Guadeloupe|GLP|590");
		country2phone.put("GU", "Guam|GUM|1671");
		country2phone.put("GT", "Guatemala|GTM|502");
		country2phone.put("GN", "Guinea|GIN|224");
		country2phone.put("GW", "Guinea-Bissau|GNB|245");
		country2phone.put("GY", "Guyana|GUY|592");
		country2phone.put("HT", "Haiti|HTI|509");
		country2phone.put("HM", "Heard Island And McDonald Islands|HMD|0");
		country2phone.put("VA", "Holy See (Vatican City State);|VAT|0");
		country2phone.put("HN", "Honduras|HND|504");
		country2phone.put("HK", "Hong Kong|HKG|852");
		country2phone.put("HU", "Hungary|HUN|36");
		country2phone.put("IS", "Iceland|ISL|354");
		country2phone.put("IN", "India|IND|91");
		country2phone.put("ID", "Indonesia|IDN|62");
		country2phone.put("IR", "Iran, Islamic Republic Of|IRN|98");
		country2phone.put("IQ", "Iraq|IRQ|964");
		country2phone.put("IE", "Ireland|IRL|353");
		country2phone.put("IL", "Israel|ISR|972");
		country2phone.put("IT", "Italy|ITA|39");
		country2phone.put("JM", "Jamaica|JAM|1876");
		country2phone.put("JP", "Japan|JPN|81");
		country2phone.put("JO", "Jordan|JOR|962");
		country2phone.put("KZ", "Kazakhstan|KAZ|7");
		country2phone.put("KE", "Kenya|KEN|254");
		country2phone.put("KI", "Kiribati|KIR|686");
		country2phone.put("KP", "Korea, Democratic People's Republic Of|PRK|850");
		country2phone.put("KR", "Korea, Republic of|KOR|82");
		country2phone.put("KW", "Kuwait|KWT|965");
		country2phone.put("KG", "Kyrgyzstan|KGZ|996");
		country2phone.put("LA", "Lao People's Democratic Republic|LAO|856");
		country2phone.put("LV", "Latvia|LVA|371");
		country2phone.put("LB", "Lebanon|LBN|961");
		country2phone.put("LS", "Lesotho|LSO|266");
		country2phone.put("LR", "Liberia|LBR|231");
		country2phone.put("LY", "Libyan Arab Jamahiriya|LBY|218");
		country2phone.put("LI", "Liechtenstein|LIE|423");
		country2phone.put("LT", "Lithuania|LTU|370");
		country2phone.put("LU", "Luxembourg|LUX|352");
		country2phone.put("MO", "Macao|MAC|853");
		country2phone.put("MK", "Macedonia, The Former Yugoslav Republic Of|MKD|389");
		country2phone.put("MG", "Madagascar|MDG|261");
		country2phone.put("MW", "Malawi|MWI|265");
		country2phone.put("MY", "Malaysia|MYS|60");
		country2phone.put("MV", "Maldives|MDV|960");
		country2phone.put("ML", "Mali|MLI|223");
		country2phone.put("MT", "Malta|MLT|356");
		country2phone.put("MH", "Marshall islands|MHL|692");
		country2phone.put("MQ", "Martinique|MTQ|596");
		country2phone.put("MR", "Mauritania|MRT|222");
		country2phone.put("MU", "Mauritius|MUS|230");
		// YT shares 269 with KM, another case where a prefix does not lead back to one key.
		country2phone.put("YT", "Mayotte|MYT|269");
		country2phone.put("MX", "Mexico|MEX|52");
		country2phone.put("FM", "Micronesia, Federated States Of|FSM|691");
		country2phone.put("MD", "Moldova, Republic Of|MDA|373");
		country2phone.put("MC", "Monaco|MCO|377");
		country2phone.put("MN", "Mongolia|MNG|976");
		country2phone.put("MS", "Montserrat|MSR|1664");
		country2phone.put("MA", "Morocco|MAR|212");
		country2phone.put("MZ", "Mozambique|MOZ|258");
		country2phone.put("MM", "Myanmar|MMR|95");
		country2phone.put("NA", "Namibia|NAM|264");
		country2phone.put("NR", "Nauru|NRU|674");
		country2phone.put("NP", "Nepal|NPL|977");
		country2phone.put("NL", "Netherlands|NLD|31");
		country2phone.put("AN", "Netherlands Antilles|ANT|599");
		country2phone.put("NC", "New Caledonia|NCL|687");
		country2phone.put("NZ", "New Zealand|NZL|64");
		country2phone.put("NI", "Nicaragua|NIC|505");
		country2phone.put("NE", "Niger|NER|227");
		country2phone.put("NG", "Nigeria|NGA|234");
		country2phone.put("NU", "Niue|NIU|683");
		country2phone.put("NF", "Norfolk Island|NFK|672");
		country2phone.put("MP", "Northern Mariana Islands|MNP|1670");
		country2phone.put("NO", "Norway|NOR|47");
		country2phone.put("OM", "Oman|OMN|968");
		country2phone.put("PK", "Pakistan|PAK|92");
		country2phone.put("PW", "Palau|PLW|680");
		country2phone.put("PS", "Palestinian Territory, Occupied|PSE|970");
		country2phone.put("PA", "Panama|PAN|507");
		country2phone.put("PG", "Papua New Guinea|PNG|675");
		country2phone.put("PY", "Paraguay|PRY|595");
		country2phone.put("PE", "Peru|PER|51");
		country2phone.put("PH", "Philippines|PHL|63");
		country2phone.put("PN", "Pitcairn|PCN|0");
		country2phone.put("PL", "Poland|POL|48");
		country2phone.put("PT", "Portugal|PRT|351");
		country2phone.put("PR", "Puerto Rico|PRI|1787");
		country2phone.put("QA", "Qatar|QAT|974");
		country2phone.put("RE", "Reunion|REU|262");
		country2phone.put("RO", "Romania|ROU|40");
		country2phone.put("RU", "Russian Federation|RUS|7");
		country2phone.put("RW", "Rwanda|RWA|250");
		country2phone.put("SH", "Saint Helena|SHN|290");
		country2phone.put("KN", "Saint Kitts And Nevis|KNA|1869");
		country2phone.put("LC", "Saint Lucia|LCA|1758");
		country2phone.put("PM", "Saint Pierre And Miquelon|SPM|508");
		country2phone.put("VC", "Saint Vincent And The Grenadines|VCT|1784");
		country2phone.put("WS", "Samoa|WSM|685");
		country2phone.put("SM", "San Marino|SMR|378");
		country2phone.put("ST", "S\u00e3o Tom\u00e9 And Principe|STP|239");
		country2phone.put("SA", "Saudi Arabia|SAU|966");
		country2phone.put("SN", "Senegal|SEN|221");
		country2phone.put("SC", "Seychelles|SYC|248");
		country2phone.put("SL", "Sierra Leone|SLE|232");
		country2phone.put("SG", "Singapore|SGP|65");
		country2phone.put("SK", "Slovakia|SVK|421");
		country2phone.put("SI", "Slovenia|SVN|386");
		country2phone.put("SB", "Solomon Islands|SLB|677");
		country2phone.put("SO", "Somalia|SOM|252");
		country2phone.put("ZA", "South Africa|ZAF|27");
		country2phone.put("GS", "South Georgia And The South Sandwich Islands|SGS|0");
		country2phone.put("ES", "Spain|ESP|34");
		country2phone.put("LK", "Sri Lanka|LKA|94");
		country2phone.put("SD", "Sudan|SDN|249");
		country2phone.put("SR", "Suriname|SUR|597");
		country2phone.put("SJ", "Svalbard and Jan Mayen|SJM|0");
		country2phone.put("SZ", "Swaziland|SWZ|268");
		country2phone.put("SE", "Sweden|SWE|46");
		country2phone.put("CH", "Switzerland|CHE|41");
		country2phone.put("SY", "Syrian Arab Republic|SYR|963");
		country2phone.put("TW", "Taiwan, Province Of China|TWN|886");
		country2phone.put("TJ", "Tajikistan|TJK|992");
		country2phone.put("TZ", "Tanzania, United Republic Of|TZA|255");
		country2phone.put("TH", "Thailand|THA|66");
		country2phone.put("TL", "Timor-Leste|TLS|670");
		country2phone.put("TG", "Togo|TGO|228");
		country2phone.put("TK", "Tokelau|TKL|690");
		country2phone.put("TO", "Tonga|TON|676");
		country2phone.put("TT", "Trinidad And Tobago|TTO|1868");
		country2phone.put("TN", "Tunisia|TUN|216");
		country2phone.put("TR", "Turkey|TUR|90");
		country2phone.put("TM", "Turkmenistan|TKM|993");
		country2phone.put("TC", "Turks And Caicos Islands|TCA|1649");
		country2phone.put("TV", "Tuvalu|TUV|688");
		country2phone.put("UG", "Uganda|UGA|256");
		country2phone.put("UA", "Ukraine|UKR|380");
		country2phone.put("AE", "United Arab Emirates|ARE|971");
		country2phone.put("GB", "United Kingdom|GBR|44");
		// A reverse search for prefix 1 matches both CA and US, and a prefix-based search also
		// meets the four-digit entries starting with 1, such as 1264 for AI. Which match an
		// iteration meets first depends on HashMap order, not on the order of these puts.
		country2phone.put("US", "United States|USA|1");
		country2phone.put("UM", "United States Minor Outlying Islands|UMI|0");
		country2phone.put("UY", "Uruguay|URY|598");
		country2phone.put("UZ", "Uzbekistan|UZB|998");
		country2phone.put("VU", "Vanuatu|VUT|678");
		country2phone.put("VE", "Venezuela|VEN|58");
		country2phone.put("VN", "Vietnam|VNM|84");
		country2phone.put("VG", "Virgin Islands, British|VGB|1284");
		country2phone.put("VI", "Virgin Islands, U.S.|VIR|1340");
		country2phone.put("WF", "Wallis And Futuna|WLF|681");
		country2phone.put("EH", "Western Sahara|ESH|0");
		country2phone.put("YE", "Yemen|YEM|967");
		country2phone.put("YU", "Yugoslavia|YUG|0");
		country2phone.put("ZM", "Zambia|ZMB|260");
		country2phone.put("ZW", "Zimbabwe|ZWE|263");
		
		// Entries from here on do not follow alphabetical order. For a HashMap, put order matters
		// only when two puts share a key.
		country2phone.put("AC", "Ascension Island|ASC|0");
		// Every put under the empty key replaces the one before it. After the block runs, the only
		// entry left under that key is the Select Country value at the end, and Diego Garcia,
		// Inmarsat, Clipperton Island and Tristan da Cunha cannot be looked up.
		country2phone.put("", "Diego Garcia|DGA|0");
		country2phone.put("", "Inmarsat|XNM|0");
		country2phone.put("TP", "East timor|TMP|0");
		// Here and for HI, the middle field repeats the two-letter key instead of holding three
		// letters like most entries. Code that assumes a fixed field width must allow for it.
		country2phone.put("AK", "Alaska|AK|0");
		country2phone.put("HI", "Hawaii|HI|0");
		country2phone.put("CI", "C\u00f4te d'Ivoire|CIV|225");
		// Dial fields vary in length, from one digit up to six for the GG, IM and JE entries
		// below, so a parser must not assume a maximum of four digits.
		country2phone.put("AX", "Aland Islands|ALA|35818");
		country2phone.put("BL", "Saint Barthelemy|BLM|0");
		// 441481 begins with GB's 44. A longest-prefix match sends a number starting 441481 to GG,
		// while matching the first prefix found could return GB.
		country2phone.put("GG", "Guernsey|GGY|441481");
		country2phone.put("IM", "Isle of Man|IMN|441624");
		country2phone.put("JE", "Jersey|JEY|441534");
		country2phone.put("MF", "Saint Martin|MAF|0");
		country2phone.put("ME", "Montenegro, Republic of|MNE|382");
		country2phone.put("RS", "Serbia, Republic of|SRB|381");
		country2phone.put("", "Clipperton Island|CPT|0");
		country2phone.put("", "Tristan da Cunha|TAA|0");
		// This value has empty second and third fields. String.split with a pipe regex drops
		// trailing empty strings, so splitting it gives a one-element array, and code that reads
		// index 1 or 2 without checking the length throws ArrayIndexOutOfBoundsException.
		country2phone.put("", "Select Country||");
		
		
		
	}

}
