/*
 * Compiles an in-memory class with the system Java compiler, which picks up the annotation
 * processor from the class path. The test checks that only the field not declared public static
 * final is reported, and that compilation still succeeds.
 */
package com.galdalor.buildingblocks.logging.impl.processor;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.StringWriter;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PublicStaticFinalLogEventModifiersProcessorTest {

    @Test
    void warnsAboutLogEventFieldsThatAreNotPublicStaticFinal(@TempDir Path out) throws Exception {
        String source = "import com.galdalor.buildingblocks.logging.api.*;\n"
            + "public class Events {\n"
            + "  public static final WarnLogEvent GOOD = LogEventBuilder.warn(\"P1\", \"m\", \"a\");\n"
            + "  static WarnLogEvent bad = LogEventBuilder.warn(\"P2\", \"m\", \"a\");\n"
            + "}\n";
        // The source is served from memory through getCharContent; the URI must name Events.java
        // to match the public class.
        JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///Events.java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return source;
            }
        };
        // This is null on a runtime without a compiler, so the test needs a JDK.
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // No diagnostic listener is given, so the compiler writes its warnings to this writer,
        // where the assertions read them.
        StringWriter output = new StringWriter();
        // The processor is found through META-INF/services on the class path, as in a module using the part.
        boolean compiled = compiler.getTask(output, null, null,
            Arrays.asList("-classpath", System.getProperty("java.class.path"), "-d", Files.createDirectories(out).toString()),
            null, Collections.singletonList(file)).call();

        assertThat(compiled).isTrue();
        assertThat(output.toString()).contains("Events.bad should define public, static, final modifier")
            .doesNotContain("Events.GOOD");
    }
}
