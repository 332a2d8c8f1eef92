package com.galdalor.buildingblocks.logging.impl.processor;

import com.galdalor.buildingblocks.logging.api.ErrorLogEvent;
import com.galdalor.buildingblocks.logging.api.WarnLogEvent;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Messager;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;

/**
 * Annotation processor for {@link com.galdalor.buildingblocks.logging.api.LogEvent} interface, that validates all
 * {@link ErrorLogEvent} or {@link WarnLogEvent} fields are public static final.
 */
@Deprecated
@SupportedAnnotationTypes("*")
public class PublicStaticFinalLogEventModifiersProcessor extends AbstractProcessor {

    /**
     * All three are required; extra modifiers make no difference.
     */
    private static final List<Modifier> EXPECTED_MODIFIERS = Arrays.asList(Modifier.PUBLIC, Modifier.STATIC, Modifier.FINAL);

    /**
     * Compared against the field's declared type name, so fields declared as subtypes or impl
     * types are not checked.
     */
    private static final List<String> CAN_PROCESS = Arrays.asList(ErrorLogEvent.class.getName(), // error logging event
        WarnLogEvent.class.getName()); // warn logging event

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // Root elements only, so fields of nested classes are not visited.
        for (Element element : roundEnv.getRootElements()) {
            processElement(element, processingEnv.getMessager());
        }
        // Returning false leaves the annotations unclaimed, so other processors still see them;
        // with "*" this runs in every round.
        return false;
    }

    private void processElement(Element typeElement, Messager messager) {
        for (VariableElement element : ElementFilter.fieldsIn(typeElement.getEnclosedElements())) {
            processVariableElement(element, messager);
        }
    }

    private void processVariableElement(VariableElement variableElement, Messager messager) {
        if (canProcess(variableElement)) {
            if (!isPublicStaticFinal(variableElement)) {
                // A warning, not an error, so compilation still succeeds.
                messager.printMessage(Diagnostic.Kind.WARNING,
                    variableElement.getEnclosingElement().asType().toString() // name of the class which contains the non public static final log event
                        + "." + variableElement.getSimpleName() // name of the log event
                        + " should define public, static, final modifier"); // warning message
            }
        }
    }

    private boolean isPublicStaticFinal(VariableElement variableElement) {
        final Set<Modifier> modifiers = variableElement.getModifiers();
        return modifiers.containsAll(EXPECTED_MODIFIERS);
    }

    private boolean canProcess(Element element) {
        return element.getKind() == ElementKind.FIELD // only process fields, not classes or methods
            && CAN_PROCESS.contains(element.asType().toString()); // fields declared as ErrorLogEvent or WarnLogEvent
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        // Declares the newest source level so javac doesn't warn that the processor's supported
        // version is outdated.
        return SourceVersion.latestSupported();
    }

}
