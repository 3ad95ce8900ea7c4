/*
 * Names the two ways a LocationImpl geometry string is encoded, each with a lowercase code string.
 */
package no.fenreza.findit.domain;

public enum LocationProjectionType {
	UTM("utm"), WGS84("wgs84");
 
      private String locationProjectionType;
 
      private LocationProjectionType(String type){
          locationProjectionType = type;
      }
 
      public String getLocationProjectionType(){
          return locationProjectionType;
      }
}
