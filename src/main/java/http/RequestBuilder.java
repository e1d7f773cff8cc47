/*
 * Collects a path, query params and form fields, each in insertion order, then execute() or
 * executeJson() builds an OkHttp request on host + "/" + path. Either way call() runs it
 * synchronously on the caller's thread and passes a successful body to the converter from
 * setConverter. setConverter must therefore be called before either execute method. Every failure
 * comes back as null: a bad URL, a non-2xx status, a missing body, an I/O error or a conversion
 * error.
 */
package http;

import java.util.LinkedHashMap;
import java.util.Map;

import json.JsonWrapper;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * One call to the game server: host + "/" + path, query parameters, form fields or a JSON body.
 */
public class RequestBuilder {
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    private final OkHttpClient client;
    private final String host;
    private Converter<ResponseBody, ?> converter;
    private String path = "";
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, Object> params = new LinkedHashMap<>();

    public RequestBuilder(OkHttpClient client, String host) {
        this.client = client;
        this.host = host;
    }

    public RequestBuilder setConverter(Converter<ResponseBody, ?> converter) {
        this.converter = converter;
        return this;
    }

    public RequestBuilder addField(String name, String value) {
        fields.put(name, value);
        return this;
    }

    public RequestBuilder url(String path) {
        this.path = path;
        return this;
    }

    public RequestBuilder param(String name, Object value) {
        params.put(name, value);
        return this;
    }

    public RequestBuilder jsonParam(String name, JsonWrapper value) {
        return param(name, value);
    }

    /**
     * GET, or a POST of the form fields when any were added; the params go in the query.
     */
    public HttpResponse execute() {
        HttpUrl url = HttpUrl.parse(host + "/" + path);
        if (url == null) return null;
        HttpUrl.Builder urlBuilder = url.newBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // String.valueOf turns a null value into the text "null", and a JsonWrapper into its
            // JSON text.
            urlBuilder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build());
        // The fields choose the method: with no fields the request stays a GET, and with any field
        // it becomes a form POST.
        if (!fields.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
            request.post(form.build());
        }
        return call(request);
    }

    /**
     * POST of one JSON object holding the params and json params.
     */
    public HttpResponse executeJson() {
        HttpUrl url = HttpUrl.parse(host + "/" + path);
        if (url == null) return null;
        JsonWrapper body = new JsonWrapper();
        try {
            // The params, including the wrappers from jsonParam, become the keys of one object.
            // JsonWrapper.put nests a wrapper as an object rather than as text. The form fields
            // are not sent by this method.
            for (Map.Entry<String, Object> e : params.entrySet()) {
                body.put(e.getKey(), e.getValue());
            }
        } catch (json.JsonParseException e) {
            return null;
        }
        return call(new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())));
    }

    private HttpResponse call(Request.Builder request) {
        try {
            Response response = client.newCall(request.build()).execute();
            try {
                // A non-2xx status or a missing body gives null without calling the converter.
                if (!response.isSuccessful() || response.body() == null) return null;
                return new HttpResponse(converter.convert(response.body()));
            } finally {
                // Closes the response whether or not the conversion succeeds or throws.
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
