/*
 * Display names for unit statistics, held in one shared constant array.
 */
package unnamed;

public final class UnitStatNames {

	public static final String[] statNames = { "FutureMinFiringRange",
			"FutureMaxFiringRange", "FieldDefense", "FutureDamageCapability",
			"DefenseDamageCapability", "Distance", "Power" };
}
