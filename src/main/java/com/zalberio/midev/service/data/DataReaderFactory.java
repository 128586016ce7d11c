/*
 * Builds the reader for an uploaded source file. create picks the reader class from the runtime
 * type of the source description, finds its single file in the data directory through
 * validateFile, and passes on the source's settings such as SRS, coordinate columns, locale and
 * delimiter. validateFile throws IllegalArgumentException unless exactly one file matches, and the
 * varargs form tries several suffixes in order.
 */
package com.zalberio.midev.service.data;

import com.zalberio.midev.data.upload.IDataReader;
import com.zalberio.midev.data.upload.csv.CSVDataReader;
import com.zalberio.midev.data.upload.csv.CSVReaderBuilder;
import com.zalberio.midev.data.upload.excel.ExcelDataReader;
import com.zalberio.midev.data.upload.geojson.GeoJSONDataReader;
import com.zalberio.midev.data.upload.shape.ShapeDataReader;
import com.zalberio.midev.data.upload.tab.TabDataReader;
import com.zalberio.midev.service.data.upload.json.AbstractDataSource;
import com.zalberio.midev.service.data.upload.json.CSVDataSource;
import com.zalberio.midev.service.data.upload.json.ExcelDataSource;
import com.zalberio.midev.service.data.upload.json.GeoJSONDataSource;
import com.zalberio.midev.service.data.upload.json.ShapeDataSource;
import com.zalberio.midev.service.data.upload.json.TABDataSource;

import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DataReaderFactory
{
	private static final Logger LOG = LoggerFactory.getLogger(DataReaderFactory.class);
	/**
	 * The single-extension validateFile throws with this pattern and the varargs one compares
	 * against it, so both must produce the same text.
	 */
	private static final String MISSING_FILE = "{0} file missing";

	private DataReaderFactory()
	{
		throw new UnsupportedOperationException();
	}

	static IDataReader create(AbstractDataSource dataSource, String dataDir)
	{
		if (dataSource instanceof TABDataSource)
		{
			File tabFile = validateFile(dataDir, "Tab");
			return new TabDataReader(tabFile);
		}
		else if (dataSource instanceof ShapeDataSource)
		{
			File shapeFile = validateFile(dataDir, "shp");
			String srsName = ((ShapeDataSource)dataSource).getSrsName();
			return new ShapeDataReader(shapeFile, srsName);
		}
		else if (dataSource instanceof GeoJSONDataSource)
		{
			File geoJsonFile = validateFile(dataDir, "geojson");
			return new GeoJSONDataReader(geoJsonFile);
 		}
		else if (dataSource instanceof CSVDataSource)
		{
			File csvFile = validateFile(dataDir, "csv");
			CSVDataSource csvDS = (CSVDataSource)dataSource;
			String locale = csvDS.getLocale();
			// A null or empty locale falls back to en-US, which is then parsed as a language tag.
			if (StringUtils.isEmpty(locale))
				locale = "en-US";
			// The delimiter must hold at least one character; only its first is used, so ";" gives
			// the separator ';'.
			CSVReaderBuilder csvBuilder  = CSVDataReader.builder(csvFile)
					.withSrs(csvDS.getSrsName())
					.withXColumn(csvDS.getxColumn())
					.withYColumn(csvDS.getyColumn())
					.withLocale(Locale.forLanguageTag(locale))
					.withSeparator(csvDS.getDelimiter().charAt(0));
			return csvBuilder.build();
		}
		else if (dataSource instanceof ExcelDataSource)
		{
			// xlsx is tried before xls, so a directory holding one file of each kind yields the
			// .xlsx file.
			File excelFile = validateFile(dataDir, "xlsx", "xls");
			String srsName = ((ExcelDataSource)dataSource).getSrsName();
			String xColumn = ((ExcelDataSource)dataSource).getxColumn();
			String yColumn = ((ExcelDataSource)dataSource).getyColumn();
			return new ExcelDataReader(excelFile, srsName, xColumn, yColumn);
		}
		else
			throw new UnsupportedOperationException(dataSource.getClass().getName());
	}

	private static File validateFile(String dataDir, String extension)
	{
		// The suffix match ignores case, so the extension "Tab" also finds data.TAB.
		IOFileFilter suffixFileFilter = new SuffixFileFilter(new String[] {"." + extension}, IOCase.INSENSITIVE);
		// A null directory filter keeps the search out of subdirectories, so only files directly
		// in dataDir count.
		Iterator<File> filesIterator = FileUtils.iterateFiles(new File(dataDir), suffixFileFilter, null);
		if (!filesIterator.hasNext())
			throw new IllegalArgumentException(MessageFormat.format(MISSING_FILE, extension));
		File file = filesIterator.next();
		// A second match is an error rather than a choice; a.csv and b.CSV together fail with
		// "Multiple csv files".
		if (filesIterator.hasNext())
			throw new IllegalArgumentException("Multiple " + extension + " files");
		LOG.debug("source file for upload is {}", file);

		return file;
	}

	/**
	 * Checks that one of a given extensions exists
	 *
	 * @param dataDir
	 * @param extensions
	 * @return	the File for the first extension found
	 * @throws IllegalArgumentException if none of the extensions are found or multiple of the same type
	 */
	private static File validateFile(String dataDir, String... extensions)
	{
		for (String extension : extensions)
		{
			try
			{
				// Calls the single-extension overload; with only a.xls present, "xlsx file
				// missing" is swallowed and the xls attempt returns a.xls.
				return validateFile(dataDir, extension);
			}
			catch (IllegalArgumentException e)
			{
				// Only the missing-file error for this exact extension moves on to the next one; a
				// "Multiple" error or any other message is rethrown at once.
				if (!StringUtils.isEmpty(e.getMessage()) && MessageFormat.format(MISSING_FILE, extension).equalsIgnoreCase(e.getMessage()))
				{
					// continue on to next extension
				}
				else
					throw e;
			}
		}
		// Reached only when every extension was missing, giving e.g. "xlsx or xls file missing".
		throw new IllegalArgumentException(MessageFormat.format(MISSING_FILE, String.join(" or ", extensions)));
	}
}
