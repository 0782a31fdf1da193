// Stand-in for Firebase Cloud Functions' HttpsCallableReference: the app's backend callables, computed from their input.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * validateUser, requestAccess and createSupportTicket; any other name fails its Task. Settings:
 * stubs.functions.allowedDomains (comma-separated, default example.com) and stubs.functions.dir
 * (where requests and tickets are stored, default target/functions).
 */
public class HttpsCallableReference {

    private static final List<String> TICKET_FIELDS = Arrays.asList(
            "firstname", "lastname", "phone", "company", "country", "product", "contact", "content");

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call() {
        return call(null);
    }

    /**
     * Unlike Firebase, which sends data to the named backend function over HTTPS, this runs the
     * three callables in-process. An unknown name, or any exception they throw, comes back as a
     * failed Task.
     */
    public Task<HttpsCallableResult> call(Object data) {
        try {
            switch (name) {
                case "validateUser":
                    return Tasks.forResult(new HttpsCallableResult(validateUser()));
                case "requestAccess":
                    return Tasks.forResult(new HttpsCallableResult(requestAccess()));
                case "createSupportTicket":
                    return Tasks.forResult(new HttpsCallableResult(createSupportTicket(data)));
                default:
                    return Tasks.forException(new IllegalArgumentException("No callable named " + name));
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private Map<String, Object> validateUser() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            throw new IllegalStateException("validateUser: nobody is signed in");
        }
        String email = user.getEmail();
        String domain = email.substring(email.lastIndexOf('@') + 1).toLowerCase(Locale.ROOT);
        boolean allowed = false;
        for (String allowedDomain : System.getProperty("stubs.functions.allowedDomains", "example.com").split(",")) {
            allowed |= allowedDomain.trim().toLowerCase(Locale.ROOT).equals(domain);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("uid", user.getUid());
        result.put("email", email);
        result.put("domain", domain);
        result.put("allowed", allowed);
        return result;
    }

    private Map<String, Object> requestAccess() throws IOException {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return status("error", "nobody is signed in");
        }
        File file = new File(functionsDir(), "access-requests.txt");
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(new Date() + "\t" + user.getUid() + "\t" + user.getEmail() + "\n");
        }
        return status("ok", null);
    }

    private Map<String, Object> createSupportTicket(Object data) throws IOException {
        if (!(data instanceof Map)) {
            return status("error", "no ticket fields");
        }
        Map<?, ?> fields = (Map<?, ?>) data;
        Map<String, Object> ticket = new LinkedHashMap<>();
        for (String field : TICKET_FIELDS) {
            Object value = fields.get(field);
            if (value == null || value.toString().trim().isEmpty()) {
                return status("error", "missing field " + field);
            }
            ticket.put(field, value.toString());
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        ticket.put("email", user == null ? null : user.getEmail());
        ticket.put("created", new Date().toString());
        File dir = new File(functionsDir(), "tickets");
        dir.mkdirs();
        File file = new File(dir, "ticket-" + UUID.randomUUID() + ".json");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Gson().toJson(ticket, writer);
        }
        return status("ok", null);
    }

    private static File functionsDir() {
        return new File(System.getProperty("stubs.functions.dir", "target/functions"));
    }

    private static Map<String, Object> status(String status, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", status);
        if (message != null) {
            result.put("message", message);
        }
        return result;
    }
}
