/*
 * Turns a Spring validation BindingResult into one readable message built from the object name,
 * field name and default message of its first error, or a generic text when there are no errors.
 */
package com.galdalor.buildingblocks.backend.validation;

import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;

public class JSR303MessageResolver {

    public static String resolveMessageFromBindingWithErrors(BindingResult bindingResult) {

        // Only the first error is reported
        for (ObjectError error : bindingResult.getAllErrors()) {
            Object[] args = error.getArguments();

            String fieldName = "";
            // The field name is the code of the first argument that is a
            // DefaultMessageSourceResolvable; if no argument matches, the name stays empty.
            for (Object arg : args) {
                if (DefaultMessageSourceResolvable.class.isInstance(arg)) {
                    DefaultMessageSourceResolvable defaultMessageSourceResolvable = (DefaultMessageSourceResolvable) arg;
                    fieldName = defaultMessageSourceResolvable.getCode();
                    break;
                }
            }

            return "Field error in object '" + error.getObjectName() + "' on field '" + fieldName
                    + "' reason: " + error.getDefaultMessage();
        }

        // Reached only when the binding result holds no errors at all.
        return "Validation error";
    }

}
