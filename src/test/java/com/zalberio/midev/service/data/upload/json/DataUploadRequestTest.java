/*
 * Reads upload requests from JSON with Jackson and checks three things: that the "type" field of
 * source and destination picks the concrete class, that each field reaches its getter, and that
 * requests the classes refuse fail to parse. JSON is written with single quotes inside the Java
 * literals and turned into double quotes before parsing, so no value in these cases can itself
 * contain an apostrophe.
 */
package com.zalberio.midev.service.data.upload.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

public class DataUploadRequestTest
{
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static DataUploadRequest read(final String json) throws Exception
    {
        return MAPPER.readValue(json.replace('\'', '"'), DataUploadRequest.class);
    }

    /**
     * Passes whenever reading throws any Exception, so a case is also satisfied if it is refused
     * for some reason other than the one it targets. The AssertionError from fail is an Error,
     * which the catch of Exception does not swallow, so an accepted request still fails the test.
     */
    private static void assertRefused(final String json)
    {
        try
        {
            read(json);
            fail("accepted " + json);
        }
        catch (final Exception expected)
        {
            // refused
        }
    }

    @Test
    public void readsEachSourceAndDestination() throws Exception
    {
        DataUploadRequest request = read("{'source':{'type':'csv','srsName':'epsg:4326','xColumn':'lon',"
                + "'yColumn':'lat','delimiter':';','locale':'fr-FR','columns':[{'name':'city','type':'String'}]},"
                + "'destination':{'type':'tab','connectionReference':'/conn','fileName':'cities.tab'},"
                + "'namedTablePath':'/tables/cities'}");
        final CSVDataSource csv = (CSVDataSource) request.getSource();
        assertEquals("epsg:4326", csv.getSrsName());
        assertEquals("lon", csv.getxColumn());
        assertEquals("lat", csv.getyColumn());
        assertEquals(";", csv.getDelimiter());
        assertEquals("fr-FR", csv.getLocale());
        assertEquals("city", csv.getColumns().get(0).getName());
        assertEquals("String", csv.getColumns().get(0).getType());
        final TABDataDestination tab = (TABDataDestination) request.getDestination();
        assertEquals("/conn", tab.getConnectionReference());
        assertEquals("cities.tab", tab.getFileName());
        assertEquals("/tables/cities", request.getNamedTablePath());

        // An Excel source is accepted with only its projection and x and y columns, with no
        // delimiter, locale or columns.
        request = read("{'source':{'type':'excel','srsName':'epsg:3857','xColumn':'x','yColumn':'y'},"
                + "'destination':{'type':'sqlserver','connectionReference':'/db','schemaName':'dbo',"
                + "'tableName':'points'}}");
        assertEquals("x", ((ExcelDataSource) request.getSource()).getxColumn());
        final SQLServerDataDestination sqlServer = (SQLServerDataDestination) request.getDestination();
        assertEquals("/db", sqlServer.getConnectionReference());
        assertEquals("dbo", sqlServer.getSchemaName());
        assertEquals("points", sqlServer.getTableName());

        // A request without a destination parses and leaves it null, and a GeoJSON source is
        // accepted with no projection.
        request = read("{'source':{'type':'geojson','columns':[{'name':'id'}]}}");
        assertEquals("id", ((GeoJSONDataSource) request.getSource()).getColumns().get(0).getName());
        assertNull(request.getDestination());
        assertEquals("epsg:27700", ((ShapeDataSource) read("{'source':{'type':'shape','srsName':'epsg:27700'}}")
                .getSource()).getSrsName());
        // A TAB source is accepted with nothing but its type.
        assertTrue(read("{'source':{'type':'tab'}}").getSource() instanceof TABDataSource);
    }

    @Test
    public void refusesWhatTheConstructorsRefuse()
    {
        // In order, these are refused: no source at all, an unknown source type, a CSV source with
        // only its type, a ':' delimiter, an unknown locale, an empty projection, a TAB
        // destination without a file name, an empty connection reference, and a SQL Server
        // destination without schema or table.
        assertRefused("{}");
        assertRefused("{'source':{'type':'kml'}}");
        assertRefused("{'source':{'type':'csv'}}");
        assertRefused("{'source':{'type':'csv','delimiter':':'}}");
        assertRefused("{'source':{'type':'csv','delimiter':',','locale':'xx-XX'}}");
        assertRefused("{'source':{'type':'shape','srsName':''}}");
        assertRefused("{'source':{'type':'tab'},'destination':{'type':'tab','connectionReference':'/c'}}");
        assertRefused("{'source':{'type':'tab'},'destination':{'type':'tab','connectionReference':'','fileName':'a'}}");
        assertRefused("{'source':{'type':'tab'},'destination':{'type':'sqlserver','connectionReference':'/c'}}");
    }
}
