package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import standin.ControllerStandIn;

public class XmlTagReaderTest {

    @Test
    public void tagsMatchWholeMissingOnesThrowAndAttributesAreRead() throws Exception {
        ControllerStandIn c = new ControllerStandIn("127.0.0.1", 0, 10, "HOME", "0123456789AB", 6);
        // zones gives one digit per zone, zone1 first, so only zone10 of schedule 4 becomes 1.
        c.reply("setScheduleData?schedule=4&zones=0000000001");
        byte[] reply = (c.reply("getScheduleData?schedule=4") + "\r\n\r\n").getBytes();

        assertFalse("zone1 is not zone10", XmlTagReader.getTagBoolean(reply, "zone1".getBytes()));
        assertTrue(XmlTagReader.getTagBoolean(reply, "zone10".getBytes()));
        assertEquals(4, (int) XmlTagReader.getAttributeInteger(reply, "schedule".getBytes()));
        assertEquals("getScheduleData", XmlTagReader.getTagValue(reply, "request".getBytes()));
        assertTrue(XmlTagReader.containsTag(reply, "iZS10.3".getBytes()));
        assertFalse("an end tag alone", XmlTagReader.containsTag("x</zone>".getBytes(), "zone".getBytes()));
        try {
            XmlTagReader.getTagInteger(reply, "zone11".getBytes());
            fail("a missing tag throws");
        } catch (Exception expected) {
        }
        // subzone="2" comes first, so getting 3 shows that the attribute name is matched whole.
        assertEquals(3, (int) XmlTagReader.getAttributeInteger("<zoneData subzone=\"2\" zone=\"3\">".getBytes(), "zone".getBytes()));
    }
}
