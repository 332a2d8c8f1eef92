/*
 * Stand-in for the sign-in service that issues internal tokens (it is not part of this build).
 * Prints an HS256 token signed with the example's key (jwt.internal.key in
 * example/src/main/resources/application.properties) for the claims given as name=value:
 * sub and tid as text, exp as epoch seconds; a claim not given is left out.
 *
 *   java stubs/internal-token/InternalToken.java sub=alice exp=$(( $(date +%s) + 3600 )) tid=t1
 */
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.StringJoiner;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class InternalToken {

    private static final String KEY = "example-internal-token-key-of-at-least-32-bytes";

    public static void main(String[] args) throws Exception {
        StringJoiner claims = new StringJoiner(",", "{", "}");
        for (String arg : args) {
            String[] pair = arg.split("=", 2);
            String value = "exp".equals(pair[0]) ? Long.valueOf(pair[1]).toString()
                : '"' + pair[1].replace("\\", "\\\\").replace("\"", "\\\"") + '"';
            claims.add('"' + pair[0] + "\":" + value);
        }
        String content = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
            + encode(claims.toString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        System.out.println(content + "." + encode(mac.doFinal(content.getBytes(StandardCharsets.UTF_8))));
    }

    private static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
