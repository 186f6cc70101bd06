/*
 * Gathers constants into one class: data paths built from the JVM working directory, name tables,
 * small integer matrices and a fixed set of hash strings. It also makes a Blowfish key once, when
 * the class loads. Most name arrays keep a label or an empty string at index 0, so real entries
 * start at index 1.
 */
package app;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class AstroConstants {

	public AstroConstants() {}

	/**
	 * Concatenating with "" turns a missing resource, which gives a null URL, into the text "null"
	 * instead of throwing.
	 */
	private static final String classLocation = "" + AstroConstants.class.getResource("General/avConstants.class");
	/**
	 * Every path below is based on "user.dir", the directory the JVM was started in. dataDir and
	 * testDataDir therefore come out as the same string.
	 */
	public static final String installDir = System.getProperty("user.dir");
    public static final String dataDir = installDir + "/DATA/";
	public static final String testDataDir = installDir + "/DATA/";
	private static final String calsDir = dataDir + "CALENDARS/";
	private static final String tDataDir = dataDir + "TDATA";
	private static SecretKey secretKey = AstroConstants.createBlowfishKey();

	/**
	 * Index 0 is empty so that month numbers 1 to 12 index the array directly, for example
	 * months[3] is "March".
	 */
	private static final String[] months={
		"","January","February","March","April","May","June","July","August","September","October","November","December"};

    private static final String[] planetNamesKn={"PlanetNames", "Moon", "Sun", "Mercury", "Venus", "Mars", "Jupiter", "Saturn", "Rahu", "Ketu", "Lagnam", "Gulikan"};

    private static final String[] houseNamesKn={"HouseNames", "Medam", "Edavam", "Mithunam", "Karkatakom", "Chingam", "Kanni", "Thulam", "Vrischikom", "Dhanu", "Makaram", "Kumbham", "Meenam"};
	private static final String[] sunSignNames={"SunSignNames", "Aries", "Taurus", "Gemini", "Cancer", "Leo ", "Virgo", "Libra", "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces"};
	private static final String[] reportFormats={"Default", "AV-1 Horoscope with basic charts", "AV-2 Charts and detailed calculations", "AV-3 Basic charts", "AV-F Stellar Works Full Horoscope", "AV-Y Stellar Works SuperHoroscope", "AV Stellar Works SuperHoroscope with Favourable periods & Ashtakavarga"};
	private static final String[] karans={"KaranNames", "Lion", "Leopard", "Pig", "Donkey", "Elephant", "Cow", "Vishti", "SakunaBird", "Quadruped", "Snake", "Worm"};

    private static final String[] regions={"","Kerala","SouthIndian","NorthIndian","EastIndian","Srilankan"};
	private static final String[] languages={"","English","Malayalam","Tamil","Hindi","Telugu","Kannada","Marathi"};

    private static final String tzONames[] = {"Standard Time","Summer Time","Double Summer Time","War Time"};
	
	/**
	 * The first two rows are all zeros, and unused slots are 0.
	 */
	private static final int[][] chakra1 = {
		{0,0,0,0},
		{0,0,0,0},
		{2,10,11,0,},
		{4,0,0,0},
		{4,5,0,0},
		{3,6,0,0},
		{2,3,6,7},
		{4,5,8,0},
		};
	

	private static final int[][] chakra2 = {
		{0,0,0},
		{0,0,0},
		{7,4,0},
		{1,0,0},
		{1,2,0},
		{3,0,0},
		{3,4,0},
		{1,2,5},
		};
	
	/**
	 * It has 10 rows of 8 columns with values -1, 0 or 1, and row 0 and column 0 are zero
	 * throughout.
	 */
	private static final int[][] planetMatrix = {
		{ 0, 0, 0, 0, 0, 0, 0, 0},
		{ 0, 1, 1, 1, 0, 0, 0, 0},
		{ 0, 1, 1, 0,-1, 1, 1,-1},
		{ 0,-1, 1, 1, 1, 0, 0, 0},
		{ 0,-1,-1, 1, 1, 0, 0, 1},
		{ 0, 1, 1,-1, 0, 1, 1, 0},
		{ 0, 1, 1,-1,-1, 1, 1, 0},
		{ 0,-1,-1, 1, 1,-1, 0, 1},
		{ 0, 0,-1, 1, 1, 0,-1, 1},
		{ 0, 0, 1,-1, 0, 1, 1,-1}
	};

	/**
	 * Eight signed decimal strings, kept as text.
	 */
	private static final String[] hashValues = {
		"-1964812640590998021",
		"5899723896978088391",
		"1146443636732671543",
		"-3322286946466088545",
		"-7314270756894216816",
		"7805660446483304781",
		"-2421448169770145163",
		"1148848990935025240"};

	/**
	 * Uses the provider's default Blowfish key size. Because it runs from a static initializer,
	 * every class load produces a new random key. If key generation fails, the exception is caught
	 * and the method returns null.
	 */
	private static SecretKey createBlowfishKey(){
        SecretKey key = null;
		try{
			KeyGenerator keyGen = KeyGenerator.getInstance("Blowfish");


			key = keyGen.generateKey();
			return key;

        }catch(Exception e){
			e.getMessage();
        }
        return key;
	}
}
