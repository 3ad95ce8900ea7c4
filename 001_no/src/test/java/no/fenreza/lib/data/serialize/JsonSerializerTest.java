/*
 * Checks JsonSerializer on the JSON that the etcd v2 API returns for a directory listing. A
 * listing must serialize back to the exact same text. A string value inside it must come back
 * unescaped and parse again as JSON. Bad input must give one error and no data.
 */
package no.fenreza.lib.data.serialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import no.fenreza.lib.data.DataHandleImpl;
import no.fenreza.lib.data.DataSerializer;
import no.fenreza.lib.data.DataValueNode;

import org.junit.Test;

/**
 * JSON read through JsonParser, in the shapes ETCDServiceRegistry reads from etcd's v2 API.
 */
public class JsonSerializerTest {

    /**
     * Shared by both tests. The first test changes its output format.
     */
    private final JsonSerializer serializer = new JsonSerializer();

    private DataSerializer.ParseResult parse(String json) throws Exception {
        return serializer.deSerialize(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), null);
    }

    @Test
    public void anEtcdListingRoundTripsAndItsValuesParseAgain() throws Exception {
        // The instance record that a service stores as an escaped string value.
        String instance = "{\"name\":\"filterstore\",\"stateId\":6,\"load\":0.5,\"up\":true,\"note\":null,"
                + "\"shards\":[\"local_filterstore_0\",\"local_filterstore_1\"]}";
        // Gson.toJson quotes the instance and escapes its inner quotes, just as etcd stores a
        // value.
        String listing = "{\"action\":\"get\",\"node\":{\"key\":\"/services/filterstore\",\"dir\":true,\"nodes\":["
                + "{\"key\":\"/services/filterstore/a\",\"value\":" + new com.google.gson.Gson().toJson(instance)
                + ",\"ttl\":29},{\"key\":\"/services/filterstore/b\",\"value\":\"{}\",\"ttl\":3}]}}";
        // With empty format strings the output has no added whitespace, so it can equal the
        // compact input character for character.
        serializer.setOutputFormat("", "");

        DataSerializer.ParseResult res = parse(listing);
        assertEquals(0, res.errors.size());
        // A round trip keeps the key order, the number forms (29, 0.5), true and null.
        assertEquals(listing, serializer.serialize(res.data));

        // The escapes of the string value are resolved, so it parses as the instance again.
        String value = ((DataValueNode) res.data.getNodes("node/nodes/value").get(0)).getString("");
        assertEquals(instance, value);
        DataHandleImpl parsed = new DataHandleImpl(parse(value).data);
        // 0 is only the fallback for a missing key. The parsed value must be 6.
        assertEquals(6, parsed.getInt("stateId", 0));
        assertEquals(instance, serializer.serialize(parse(value).data));
    }

    @Test
    public void badInputGivesOneErrorWithItsLineAndNoData() throws Exception {
        // The value after "b" is missing on the second line, so the error's code is the line
        // number, 2.
        DataSerializer.ParseResult res = parse("{\"a\":1,\n\"b\":}");
        assertNull(res.data);
        assertEquals(1, res.errors.size());
        assertEquals(2, res.errors.get(0).getCode());

        // The top level must be an object, so an array is refused with this message.
        res = parse("[{\"a\":1}]");
        assertNull(res.data);
        assertEquals("Invalid JSON - did not start with object", res.errors.get(0).getEvent());
    }
}
