package unnamed;

/**
 * Names of the assessment kinds by which the computer player ranks the units it may attack (Player.assessBy).
 */
public final class AssessmentNames {
	/**
	 * A name's index is its kind number, so the entries must keep this order.
	 */
	public static final String[] names = { "MaxRange", "PassiveArmor", "Defense", "Firepower", "MinRange", "Distance", "Power" };
}
