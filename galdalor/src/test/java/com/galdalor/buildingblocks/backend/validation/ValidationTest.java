/*
 * Checks IBAN validation on spaced, wrong-checksum, empty and null input. It checks that the
 * binding-result resolver returns a fallback text when there are no errors and otherwise formats
 * the field error. It checks that the missing request-id exception answers 400 with its message,
 * and that two logging event ids end with the expected codes.
 */
package com.galdalor.buildingblocks.backend.validation;

import static org.assertj.core.api.Assertions.assertThat;

import com.galdalor.buildingblocks.idempotency.MissingRequestIdHeaderException;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.http.HttpStatus;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.FieldError;

class ValidationTest {

    @Test
    void ibanValidator() {
        IbanValidator validator = new IbanValidator();
        // A grouped IBAN with spaces and a correct checksum is valid.
        assertThat(validator.isValid("NL91 ABNA 0417 1643 00")).isTrue();
        // Only the last digit differs from the valid IBAN, so the ISO 7064 mod-97 check fails.
        assertThat(validator.isValid("NL91ABNA0417164301")).isFalse();
        assertThat(validator.isValid("")).isFalse();
        assertThat(validator.isValid(null)).isFalse();
    }

    @Test
    void resolvesTheFirstErrorOfABindingResult() {
        BeanPropertyBindingResult result = new BeanPropertyBindingResult(new Object(), "payment");
        // An empty binding result resolves to the fallback "Validation error".
        assertThat(JSR303MessageResolver.resolveMessageFromBindingWithErrors(result)).isEqualTo("Validation error");
        result.addError(new FieldError("payment", "iban", null, false, null,
            new Object[] {new DefaultMessageSourceResolvable("iban")}, "must be valid"));
        // A global error is added after the field error. The expected text is built from the field
        // error alone: object name, field and default message.
        result.reject("other", "ignored");
        assertThat(JSR303MessageResolver.resolveMessageFromBindingWithErrors(result))
            .isEqualTo("Field error in object 'payment' on field 'iban' reason: must be valid");
    }

    @Test
    void missingRequestIdAnswers400AndEventsLoad() {
        MissingRequestIdHeaderException exception = new MissingRequestIdHeaderException();
        assertThat(exception.getHttpStatus()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(exception.getMessage()).isEqualTo("X-Request-Id header is required");
        assertThat(LoggingUtils.WARN_SECURITY_FAILURE.getId()).endsWith("WARN3005");
        assertThat(LoggingUtils.ERROR_LOAD_XSS_PATTERN.getId()).endsWith("ERR3001");
    }
}
