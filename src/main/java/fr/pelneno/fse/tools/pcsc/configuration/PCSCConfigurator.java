/*
 * Turns card, card-holder and module codes into French display labels. It uses static lookups that
 * share no state. Each lookup returns a fallback label, either "Inconnue" or the empty string, for
 * codes it does not list.
 */
package fr.pelneno.fse.tools.pcsc.configuration;

/**
 * Centralisation de l'ensemble des constantes, des fonctions de libellé, etc.
 *
 */
public class PCSCConfigurator {

	/**
	 * Card type codes matched by getCardDescription. VITALE is 1 and CPS is 2, so declaration
	 * order does not follow value order.
	 */
	public static final int CONST_TYPE_NULL = 0;
	public static final int CONST_TYPE_CPS = 2;
	public static final int CONST_TYPE_VITALE = 1;
	public static final int CONST_TYPE_OTHER = 3;
	
	
	/**
	 * Retourne le libellé correspondant à un type de carte
	 */
	public static String getCardDescription(final int cardType) {
		// CONST_TYPE_OTHER has no case, so 3 falls to default and yields "Inconnue", as does any
		// unlisted value such as -1.
		switch(cardType) {
			case CONST_TYPE_VITALE:
				return "Vitale";
			case CONST_TYPE_CPS:
				return "CPS";
			case CONST_TYPE_NULL:
				return "Absente";
			default:
				return "Inconnue";
				
		}
	}
	
	public static String getCPSDescription(final String type) {
		// A String switch calls hashCode on its argument, so a null type throws
		// NullPointerException. Matching is exact, so "0" or " 00" returns "".
		switch(type) {
			case "00":
				return "CPS";
			case "01":
				return "CPF";
			case "02":
				return "CPE/CDE";
			case "03":
				return "CPA/CDA";
			default:
				return "";
		}
	}
	public static String getCPSProfessionDescription (final int codeProfession) {
		
		// Cases match by value, so their order is irrelevant. Any unlisted code, including 0,
		// returns "".
		switch(codeProfession) {
			case 35: return "Aide-soignant";
			case 36: return "Ambulancier";
			case 37: return "Auxiliaire de puériculture";
			case 38: return "Préparateur en pharmacie hospitalière";
			case 39: return "Préparateur en pharmacie (officine)";
			case 10: return "Médecin";
			case 91: return "Orthophoniste";
			case 92: return "Orthoptiste";
			case 21: return "Pharmacien";
			case 32: return "Physicien médical";
			case 28: return "Opticien-Lunetier";
			case 50: return "Sage-Femme";
			case 31: return "Assistant dentaire";
			case 94: return "Ergothérapeute";
			case 95: return "Diététicien";
			case 96: return "Psychomotricien";
			case 26: return "Audioprothésiste";
			case 98: return "Manipulateur ERM";
			case 86: return "Technicien de labo médical";
			case 84: return "Oculariste";
			case 85: return "Epithésiste";
			case 80: return "Pédicure-Podologue";
			case 81: return "Orthoprothésiste";
			case 82: return "Podo-Orthésiste";
			case 83: return "Orthopédiste-Orthésiste";
			case 40: return "Chirurgien-Dentiste";
			case 70: return "Masseur-Kinésithérapeute";
            case 69: return "Infirmier psychiatrique";
			case 60: return "Infirmier";
            default:
				return "";
		}
		
	}

	public static String getLibelleIdentifiantModule(final String id) {

		// compareTo equal to 0 means identical content, so each test is case-sensitive: "i"
		// returns "". A null id throws NullPointerException at this first test.
		if (id.compareTo("4") == 0)
			return "STS FFSA";
		if (id.compareTo("8") == 0)
			return "STS CTIP";
		if (id.compareTo("I") == 0)
			return "STS Interface";
		if (id.compareTo("M") == 0)
			return "STS FNMF+FMF";
		if (id.compareTo("R") == 0)
			return "STS A8";
		if (id.compareTo("U") == 0)
			return "STS CMU";

		return "";
	}


	
}
