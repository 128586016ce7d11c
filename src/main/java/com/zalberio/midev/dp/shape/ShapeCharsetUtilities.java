/*
 * Works out which character set a shapefile's text attributes use, from the .dbf and .cpg files
 * beside the given file. checkForCharsetInfo first reads the code page byte from the .dbf header
 * and maps it through DbfCodePage. Only when that yields NOT_SET does it read the .cpg file and
 * map its trimmed text through CpgCodePage. Each lookup logs and swallows I/O errors and falls
 * back to NOT_SET, so a missing or unreadable file passes on to the next source or to a null
 * result.
 */
package com.zalberio.midev.dp.shape;

import com.zalberio.midev.io.FileUtilities;
import com.zalberio.midev.io.IOUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ShapeCharsetUtilities
{
    /**
     * Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger( ShapeCharsetUtilities.class );


    private ShapeCharsetUtilities()
    {
        // prevent instantiation.
    }


    /**
     * Returns null when neither file names a known code page, so callers must handle null. A
     * charset name the running JVM does not support makes Charset.forName throw, and nothing here
     * catches that.
     */
    public static Charset checkForCharsetInfo( File shpFile )
    {
        String characterSet = null;

        DbfCodePage dbfCodePages = check29thByteInDbfFile( shpFile );
        // The DBF header takes precedence: the .cpg file is not opened when the header byte maps
        // to a known code page.
        if ( dbfCodePages != DbfCodePage.NOT_SET ) {
            characterSet = dbfCodePages.getEncoding();
        } else {
            CpgCodePage cpgCodePage = checkCpgFile( shpFile );
            if ( cpgCodePage != CpgCodePage.NOT_SET ) {
                characterSet = cpgCodePage.getEncoding();
            }
        }

        // Empty covers both the untouched null and any entry whose encoding string is empty, such
        // as NOT_SET, so those cases return null rather than calling Charset.forName with an empty
        // name.
        return StringUtils.isEmpty( characterSet ) ? null : Charset.forName( characterSet );
    }


    /**
     * Reads the code page from the header of the .dbf file beside the given file. It returns
     * NOT_SET when that file is absent, cannot be read, or holds a byte that no entry maps.
     */
    private static DbfCodePage check29thByteInDbfFile( File shpFile )
    {
        try {
            File dbfFile = IOUtilities.replaceExtension( shpFile, "dbf" );
            // A null result means no .dbf file is read, and the method falls through to NOT_SET.
            dbfFile = FileUtilities.getActualFile( dbfFile );
            if ( dbfFile != null ) {
                // Only the first 30 bytes are needed, since the code page byte is taken from index
                // 29.
                byte[] fileContent = new byte[30];
                try ( FileInputStream fin = new FileInputStream( dbfFile ) ) {
                    fin.read( fileContent );
                    // Example: a byte 0x57 at index 29 maps to ANSI and so to windows-1252. A byte
                    // 0x00 matches NOT_SET itself, which sends the caller on to the .cpg file
                    // without a warning.
                    byte encoding = fileContent[29];
                    return DbfCodePage.fromValue( encoding );
                }
            }
        } catch ( IOException e ) {
            // Logged at debug only, because a failed read just means the .cpg file is tried next.
            LOG.debug( "Error reading DBF file", e );
        }
        // default value
        return DbfCodePage.NOT_SET;
    }


    /**
     * Reads the .cpg file beside the given file. An absent file leaves the text empty, which
     * matches NOT_SET's empty identifier, so the result is NOT_SET and no warning is logged.
     */
    private static CpgCodePage checkCpgFile( File dbfFile )
    {
        try {
            File codepageFile = IOUtilities.replaceExtension( dbfFile, "cpg" );
            codepageFile = FileUtilities.getActualFile( codepageFile );
            String codepage = StringUtils.EMPTY;
            if ( codepageFile != null ) {
                // The .cpg text is decoded with the platform default charset, not with any charset
                // worked out here.
                codepage = FileUtils.readFileToString( codepageFile, Charset.defaultCharset() );
            }

            // Trimming drops surrounding whitespace and line breaks, so a file holding "UTF-8"
            // followed by a newline still matches UTF_8.
            return CpgCodePage.fromValue( codepage.trim() );
        } catch ( IOException e ) {
            LOG.debug( "Error reading .cpg file", e );
        }
        // default value
        return CpgCodePage.NOT_SET;
    }

    /**
     * current list of known Dbf Character Set encodings *
     */
    private enum DbfCodePage
    {
        /**
         * No other constant uses byte 0x00, so a zero header byte resolves to NOT_SET. Its empty
         * encoding then makes checkForCharsetInfo treat the header as naming no code page.
         */
        NOT_SET( (byte) 0x00, "" ),
        US_MS_DOS( (byte) 0x01, "IBM437" ),
        INTERNATIONAL_MS_DOS( (byte) 0x02, "IBM850" ),
        WINDOWS_ANSI( (byte) 0x03, "windows-1252" ),
        DANISH_OEM( (byte) 0x08, "IBM865" ),
        DUTCH_OEM( (byte) 0x09, "IBM437" ),
        DUTCH_OEM_SECONDARY( (byte) 0x0A, "IBM850" ),
        FINNISH_OEM( (byte) 0x0B, "IBM437" ),
        FRENCH_OEM( (byte) 0x0D, "IBM437" ),
        FRENCH_OEM_SECONDARY( (byte) 0x0E, "IBM850" ),
        GERMAN_OEM( (byte) 0x0F, "IBM437" ),
        GERMAN_OEM_SECONDARY( (byte) 0x10, "IBM850" ),
        ITALIAN_OEM( (byte) 0x11, "IBM437" ),
        ITALIAN_OEM_SECONDARY( (byte) 0x12, "IBM850" ),
        JAPANESE_SHIFT_JIS( (byte) 0x13, "Shift_JIS" ),
        SPANISH_OEM_SECONDARY( (byte) 0x14, "IBM850" ),
        SWEDISH_OEM( (byte) 0x15, "IBM437" ),
        SWEDISH_OEM_SECONDARY( (byte) 0x16, "IBM850" ),
        NORGEWIAN_OEM( (byte) 0x17, "IBM865" ),
        SPANISH_OEM( (byte) 0x18, "IBM437" ),
        ENGLISH_OEM_BRITAIN( (byte) 0x19, "IBM437" ),
        ENGLISH_OEM_BRITAIN_SECONDARY( (byte) 0x1A, "IBM850" ),
        ENGLISH_OEM_US( (byte) 0x1B, "IBM437" ),
        ENGLISH_OEM_CANADA( (byte) 0x1C, "IBM863" ),
        FRENCH_OEM_TERCIARY( (byte) 0x1D, "IBM850" ),
        CZECH_OEM( (byte) 0x1F, "IBM852" ),
        HUNGARIAN_OEM( (byte) 0x22, "IBM852" ),
        POLISH_OEM( (byte) 0x23, "IBM852" ),
        PORTUGESE_OEM( (byte) 0x24, "IBM860" ),
        PORTUGESE_OEM_SECONDARY( (byte) 0x25, "IBM850" ),
        RUSSIAN_OEM( (byte) 0x26, "IBM866" ),
        ENGLISH_OEM_US_SECONDARY( (byte) 0x37, "IBM850" ),
        ROMANIAN_OEM( (byte) 0x40, "IBM852" ),
        CHINESE_GBK( (byte) 0x4D, "GBK" ),
        KOREAN( (byte) 0x4E, "x-IBM949" ),
        CHINESE_BIG_5( (byte) 0x4F, "Big5" ),
        THAI( (byte) 0x50, "x-windows-874" ),
        ANSI( (byte) 0x57, "windows-1252" ),
        WESTERN_EUROPEAN_ANSI( (byte) 0x58, "windows-1252" ),
        SPANISH_ANSI( (byte) 0x59, "windows-1252" ),
        EASTERN_EUROPEAN_MS_DOS( (byte) 0x64, "IBM852" ),
        RUSSIAN_MS_DOS( (byte) 0x65, "IBM866" ),
        NORDIC_MS_DOS( (byte) 0x66, "IBM865" ),
        ICELANDIC_MS_DOS( (byte) 0x67, "IBM861" ),
        GREEK_MS_DOS( (byte) 0x6A, "x-IBM737" ),
        TURKISH_MS_DOS( (byte) 0x6B, "IBM857" ),
        FRENCH_CANADIAN_MS_DOS( (byte) 0x6C, "IBM863" ),
        TAIWAN_BIG_5( (byte) 0x78, "Big5" ),
        HANGUL( (byte) 0x79, "x-IBM949" ),
        PRC_GBK( (byte) 0x7A, "GBK" ),
        JAPANESE_SHIFT_JIS_SECONDARY( (byte) 0x7B, "Shift_JIS" ),
        THAI_MS_DOS( (byte) 0x7C, "x-windows-874" ),
        GREEK_OEM( (byte) 0x86, "x-IBM737" ),
        SLOVENIAN_OEM( (byte) 0x87, "IBM852" ),
        TURKISH_OEM( (byte) 0x88, "IBM857" ),
        EASTERN_EUROPEAN_WINDOWS( (byte) 0xC8, "windows-1250" ),
        RUSSIAN_WINDOWS( (byte) 0xC9, "windows-1251" ),
        TURKISH_WINDOWS( (byte) 0xCA, "windows-1254" ),
        GREEK_WINDOWS( (byte) 0xCB, "windows-1253" ),
        BALTIC_WINDOWS( (byte) 0xCC, "windows-1257" );

        /**
         * The code page byte stored in the DBF header.
         */
        private final byte m_header;

        /**
         * Java charset name later passed to Charset.forName; it is empty only for NOT_SET.
         */
        private final String m_encoding;

        /**
         * Logger.
         */
        private static final Logger LOG = LoggerFactory.getLogger( DbfCodePage.class );


        private DbfCodePage( byte header, String encoding )
        {
            m_header = header;
            m_encoding = encoding;
        }


        public String getEncoding()
        {
            return m_encoding;
        }


        /**
         * Return the code page associated with the given character set encoding byte.
         *
         * @param v the given character set encoding byte.
         * @return the code page associated with the given byte, or NOT_SET if it is unknown.
         */
        public static DbfCodePage fromValue( byte v )
        {
            // Linear scan in declaration order, and the first constant whose header byte equals v
            // wins, so a byte listed twice would always resolve to the earlier constant. Bytes
            // such as 0xC8 are negative as Java bytes, but the constants are cast the same way, so
            // the comparison still matches the raw file byte.
            for ( DbfCodePage c : DbfCodePage.values() ) {
                if ( c.m_header == v ) {
                    return c;
                }
            }
            // %02X prints a byte as two unsigned hex digits, so a file byte 0xFF shows as FF
            // rather than a negative number.
            LOG.warn( String.format( "invalid code page value: 0x%02X set in 29th byte in Dbf file", v ) );
            return NOT_SET;
        }
    }


    /**
     * current list of known Cpg Character Set encodings *
     */
    private enum CpgCodePage
    {
        /**
         * The empty identifier matches the empty text used when no .cpg file exists. The empty
         * encoding then makes checkForCharsetInfo return null.
         */
        NOT_SET( "", "" ),
        OEM_LATIN_US( "437", "IBM437" ),
        OEM_ARABIC( "708", "windows-1256" ),
        OEM_ARABIC_2( "720", "windows-1256" ),
        OEM_GREEK( "737", "x-IBM737" ),
        OEM_BALTIC( "775", "IBM775" ),
        OEM_WESTERN_EUROPEAN( "850", "IBM850" ),
        OEM_CENTRAL_EUROPEAN( "852", "IBM852" ),
        OEM_CYRILLIC( "855", "IBM855" ),
        OEM_TURKISH( "857", "IBM857" ),
        OEM_PORTUGUESE( "860", "IBM860" ),
        OEM_ICELANDIC( "861", "IBM861" ),
        OEM_HEBREW( "862", "IBM862" ),
        OEM_FRENCH_CANADIAN( "863", "IBM863" ),
        OEM_ARABIC_3( "864", "IBM864" ),
        OEM_NORDIC( "865", "IBM865" ),
        OEM_CYRILLIC_2( "866", "IBM866" ),
        OEM_GREEK_2( "869", "IBM869" ),
        OEM_JAPANESE( "932", "Shift_JIS" ),
        OEM_SIMPLIFIED_CHINESE( "936", "GBK" ),
        OEM_TRADITIONAL_CHINESE( "950", "Big5" ),
        ANSI_EASTERN_EUROPEAN_LATIN( "1250", "windows-1250" ),
        ANSI_CYRILLIC( "1251", "windows-1251" ),
        ANSI_WESTERN_EUROPEAN_LATIN( "1252", "windows-1252" ),
        ANSI_GREEK( "1253", "windows-1253" ),
        ANSI_TURKISH( "1254", "windows-1254" ),
        ANSI_HEBREW( "1255", "windows-1255" ),
        ANSI_ARABIC( "1256", "windows-1256" ),
        ANSI_BALTIC( "1257", "windows-1257" ),
        ANSI_VIETNAMESE( "1258", "windows-1258" ),
        ANSI_TRADITIONAL_CHINESE( "Big5", "Big5" ),
        ANSI_SHIFT_JIS_JAPANESE( "SJIS", "Shift_JIS" ),
        ISO_88591( "88591", "ISO-8859-1" ),
        ISO_88592( "88592", "ISO-8859-2" ),
        ISO_88593( "88593", "ISO-8859-3" ),
        ISO_88594( "88594", "ISO-8859-4" ),
        ISO_88595( "88595", "ISO-8859-5" ),
        ISO_88596( "88596", "ISO-8859-6" ),
        ISO_88597( "88597", "ISO-8859-7" ),
        ISO_88598( "88598", "ISO-8859-8" ),
        ISO_88599( "88599", "ISO-8859-9" ),
        ISO_885910( "885910", "" ),
        ISO_885913( "885913", "ISO-8859-13" ),
        ISO_885915( "885915", "ISO-8859-15" ),
        ISO_EUC_JP( "EUC-JP", "EUC-JP" ),
        ISO_EUC_KR( "EUC-KR", "EUC-KR" ),
        ISO_EUC_CN( "EUC-CN", "GB2312" ),
        ISO_EUC_TW( "EUC-TW", "x-EUC-TW" ),
        UTF_8( "UTF-8", "UTF-8" );

        /**
         * The identifier as written in the .cpg file.
         */
        private final String m_identifier;

        /**
         * Java charset name passed to Charset.forName; an empty value here makes
         * checkForCharsetInfo return null instead.
         */
        private final String m_encoding;

        /**
         * Logger.
         */
        private static final Logger LOG = LoggerFactory.getLogger( CpgCodePage.class );


        private CpgCodePage( String identifier, String encoding )
        {
            m_identifier = identifier;
            m_encoding = encoding;
        }


        public String getEncoding()
        {
            return m_encoding;
        }


        /**
         * Return the code page associated with the given character set identifier.
         *
         * @param v the given character set from .cpg file
         * @return the code page associated with the given identifier, or NOT_SET if it is unknown.
         */
        public static CpgCodePage fromValue( String v )
        {
            for ( CpgCodePage c : CpgCodePage.values() ) {
                // Case is ignored, so "utf-8" or "sjis" in a .cpg file match UTF_8 and
                // ANSI_SHIFT_JIS_JAPANESE.
                if ( c.m_identifier.equalsIgnoreCase( v ) ) {
                    return c;
                }
            }
            // Only text that matches no identifier is logged; an empty string never reaches here
            // because NOT_SET matches it.
            LOG.warn( "invalid character set: " + v + " in .cpg file" );
            return NOT_SET;
        }
    }
}
