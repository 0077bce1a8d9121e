/*
 * Holds the map-receive permission name as a string constant.
 */
package eu.calsato.vetmapa;

public final class Manifest {

	public static final class permission {
		public static final String MAPS_RECEIVE = "eu.calsato.permission.MAPS_RECEIVE";
	}
}
