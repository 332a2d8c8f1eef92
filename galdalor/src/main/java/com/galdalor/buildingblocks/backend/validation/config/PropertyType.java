/*
 * Lists the value kinds a configured property can take.
 */
package com.galdalor.buildingblocks.backend.validation.config;

public enum PropertyType {
   STRING,
   BOOLEAN,
   INTEGER,
   NUMBER,
   DATETIME,
   DATE,
   TIMEONLY,
   DATETIMEONLY;

   PropertyType() {
   }
}
