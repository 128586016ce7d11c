/*
 * Holds the parsing options for a CSV upload: an optional coordinate system name, optional x and y
 * column names, a required delimiter, an optional locale tag and optional column attributes. The
 * constructor checks the delimiter against a fixed list and the locale against the available
 * locales before it stores anything. A built instance therefore always has a permitted delimiter.
 */
package com.zalberio.midev.service.data.upload.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Class for csv uploads.
 *
 */
public final class CSVDataSource extends AbstractDataSource {

    /**
     * The accepted delimiters are comma, semicolon, tab and pipe. Matching is exact, so a value
     * such as ", " with a trailing space is rejected.
     */
    @JsonIgnore
    private static final List<String> VALID_CSV_DELIMITERS =
            Arrays.asList(",", ";", "\t", "|");

    private final String srsName;
    private final String xColumn;
    private final String yColumn;

    private final String delimiter;
    private final String locale;

    private final List<Attribute> columns;

    @JsonCreator
    public CSVDataSource(@JsonProperty(value="srsName") String srsName,
                         @JsonProperty(value="xColumn") String xColumn,
                         @JsonProperty(value="yColumn") String yColumn,
                         @JsonProperty(value="delimiter", required=true) String delimiter,
                         @JsonProperty(value="locale") String locale,
                         @JsonProperty(value="columns") List<Attribute> columns) {

        // This runs first, so an empty delimiter gets the validator's message rather than the
        // list-of-valid-values message.
        ArgumentValidator.assertNotEmptyString("delimiter", delimiter);
        if (!VALID_CSV_DELIMITERS.contains(delimiter)) {
            throw new IllegalArgumentException("Invalid delimiter value, valid values are: " + VALID_CSV_DELIMITERS);
        }
        // A null or empty locale skips the check and is stored as given. Any other value is parsed
        // as a language tag with Locale.forLanguageTag, and the resulting locale must appear in
        // LocaleUtils' list of available locales.
        if (!StringUtils.isEmpty(locale) && !LocaleUtils.isAvailableLocale(Locale.forLanguageTag(locale))) {
            throw new IllegalArgumentException("Invalid locale value");
        }
        this.srsName = srsName;
        this.xColumn = xColumn;
        this.yColumn = yColumn;
        this.delimiter = delimiter;
        this.locale = locale;
        this.columns = columns;
    }

    public String getSrsName() {
        return srsName;
    }

    public String getxColumn() {
        return xColumn;
    }

    public String getyColumn() {
        return yColumn;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public String getLocale() {
        return locale;
    }

    public List<Attribute> getColumns() {
        return columns;
    }
}
