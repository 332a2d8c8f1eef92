/*
 * Validates an IBAN string with Apache Commons' IBANCheckDigit. Null or empty input returns false,
 * and whitespace is stripped before the check.
 */
package com.galdalor.buildingblocks.backend.validation;

import org.apache.commons.validator.routines.checkdigit.IBANCheckDigit;

public class IbanValidator {

   /**
    * Delegated validator.
    */
   private IBANCheckDigit ibanCheckDigit;

   /**
    * Construction.
    */
   public IbanValidator() {
      this.ibanCheckDigit = new IBANCheckDigit();
   }

   /**
    * @param iban identifier.
    * @return Is valid or not.
    */
   public boolean isValid(String iban){
      if(iban == null || iban.isEmpty()){
         return false;
      }
      // Removes every whitespace character, so IBANs written in space-separated groups are checked
      // as one string.
      String ibanWithNoSpaces = iban.replaceAll("\\s", "");
      return ibanCheckDigit.isValid(ibanWithNoSpaces);
   }

}
