/*
 * Writes uploaded data into a TAB file set inside a file connection's directory, either as a new
 * table or in place of an existing one. A set is the .tab file plus its .dat, .id, .map and .ind
 * companions, all sharing one base name. When the request source is itself a TAB upload, the
 * extracted files are moved and renamed to the target base name. Otherwise features are read
 * through a cursor, mapped, and written by the native data source. Replacement validates the new
 * attributes against the table's, writes non-TAB data to a temporary directory, closes the open
 * table, and swaps the files in under a backup name so that a failed move can be rolled back.
 */
package com.zalberio.midev.service.data;

import com.zalberio.midev.connection.resource.NamedConnection;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.data.upload.IDataReader;
import com.zalberio.midev.data.upload.util.DataServiceUtils;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;
import com.zalberio.midev.dp.tab.NativeDataProvider;
import com.zalberio.midev.dp.tab.NativeDataSource;
import com.zalberio.midev.dp.tab.NativeTableDefinition;
import com.zalberio.midev.dp.tab.io.NativeFileChannelPool;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.feature.util.MappedFeatureIterator;
import com.zalberio.midev.feature.util.MappedFeatureMetadata;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.zalberio.midev.service.data.upload.json.AbstractDataSource;
import com.zalberio.midev.service.data.upload.json.DataUploadRequest;
import com.zalberio.midev.service.data.upload.json.TABDataDestination;
import com.zalberio.midev.service.data.upload.json.TABDataSource;
import com.zalberio.midev.table.resource.NamedTable;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.jetbrains.annotations.NotNull;

final class TabUploader implements IDataUploader {

    private static final Logger LOG = LoggerFactory.getLogger(TabUploader.class);
    /**
     * Largest string width accepted; it is also the width given to string columns that receive
     * real-number values.
     */
    private static final int MAX_STRING_WIDTH = 254;
    //tab file related extensions
    private final List<String> TAB_EXTENSIONS = Arrays.asList("tab", "dat", "id", "map", "ind");
    /**
     * Source of the numeric suffix in backup names used during replace.
     */
    private static final Random random = new Random();

    /**
     * The request's source picks the reader, its destination supplies the new file name, and its
     * named table path decides whether upload opens the table.
     */
    private final DataUploadRequest m_request;

    TabUploader(DataUploadRequest request) {
        this.m_request = request;
    }

    /**
     * Creates the target TAB set and returns the feature count, paired with the opened table, or
     * with null when the request has no named table path.
     */
    @Override
    public ImmutablePair<Long, IDataSourceTable> upload(NamedConnection namedConnection, final String dataDir) {
        final IDataSourceDefinition dataSourceDefinition = namedConnection.getDataSourceDefinition();
        final File tabFile = getTabFile(dataSourceDefinition);

        final File toDir = tabFile.getParentFile();
        if(!toDir.exists()) {
            final boolean isDirCreated = toDir.mkdirs();
            if(!isDirCreated) {
                throw new RuntimeException("Could not create directory :" + toDir.getAbsolutePath());
            }
        } else {
            //directory exists, so make sure no tab file with this base name is present
            String baseName = FilenameUtils.getBaseName(tabFile.getName());

            // Checked only when the directory already existed: any file with the same base name
            // and a tab-related extension blocks the upload, while a freshly created directory is
            // empty.
            if(isFileExist(toDir, baseName)) {
                throw new IllegalArgumentException("File already exists: " + baseName);
            }
        }

        final AbstractDataSource uploadedDataSource = m_request.getSource();
        // The reader is closed by try-with-resources after either branch, and also after the table
        // is opened.
        try(IDataReader dataReader = DataReaderFactory.create(uploadedDataSource, dataDir)) {
            long featureCount;
            long startTime = 0;
            // startTime is set only when debug logging is on, so durations are measured and logged
            // only then.
            if(LOG.isDebugEnabled()) {
              startTime = System.currentTimeMillis();
            }

            if(uploadedDataSource instanceof TABDataSource) {
                final File fromDir = new File(dataDir);
                // Moves every file of the single uploaded set into the target directory under the
                // target base name; the count then comes from the reader rather than from a write.
                copyTabFiles(fromDir, tabFile);
                featureCount = dataReader.getFeatureCount();
            } else {
                final ICursor cursor = dataReader.iterator();
                try {
                    final AttributeDefinitionCollection attDefs = cursor.getAttributeDefinitions();
                    // Rejects string columns wider than 254, or of unknown width (-1), before
                    // anything is written.
                    validateAttributeDefinitions(attDefs);
                    final MappedFeatureMetadata mappedMetadata = DataServiceUtils.createMappedMetadata(attDefs, "Obj", "Mapinfo_ID");
                    final MappedFeatureIterator iterator = new MappedFeatureIterator(mappedMetadata, cursor);
                    try {
                        final NativeDataProvider nativeDp= NativeDataProvider.getInstance();
                        final NativeDataSource nativeDs = nativeDp.openDataSource(dataSourceDefinition);
                        // The native writer creates the file set at tabFile from the mapped
                        // definitions and returns the number of features written.
                        featureCount = nativeDs.uploadData(mappedMetadata.getAttributeDefinitions(), iterator, tabFile);
                        if(LOG.isDebugEnabled()) {
                          LOG.debug("Uploaded to Tab file {}, upload time {} ms ", tabFile.getName(),  (System.currentTimeMillis() - startTime));
                        }
                    } finally {
                        // The iterator is disposed before the cursor, in reverse order of
                        // creation, even when the upload throws.
                        iterator.dispose();
                    }
                } finally {
                    cursor.dispose();
                }
            }

            //if path not specified in request then return feature count
            if(!StringUtils.isNotEmpty(m_request.getNamedTablePath())) {
                // A null or empty path counts as not specified.
                return new ImmutablePair<>(featureCount, null);
            }

            try {
                if(LOG.isDebugEnabled()) {
                  startTime = System.currentTimeMillis();
                }
                // Opens the file just written as the table to return.
                IDataSourceTable namedTable = NativeDataProvider.getInstance().openTable(tabFile);
                if(LOG.isDebugEnabled()) {
                    LOG.debug("Tab namedTable creation time {} ms,  path  {}", (System.currentTimeMillis() - startTime), m_request.getNamedTablePath());
                }
                return new ImmutablePair<>(featureCount, namedTable);
            } catch(Exception ex) {
                // If the table cannot be opened, the whole file set just written is removed, so a
                // retry does not hit the already-exists check; the error is then rethrown wrapped.
                delete(namedConnection);
                throw  new DataServiceRuntimeException(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Resolves the destination file inside the connection's base directory. Only file-based
     * connections are accepted, and the request destination is cast to the TAB destination type. A
     * name without an extension gets '.TAB', so 'cities' becomes 'cities.TAB' while 'cities.tab'
     * is kept as is.
     */
    @NotNull
    private File getTabFile(IDataSourceDefinition dataSourceDefinition) {
        if(!(dataSourceDefinition instanceof FileDataSourceDefinition)) {
            throw new IllegalArgumentException("Invalid NamedConnection for Tab: " + dataSourceDefinition.getClass().getName());
        }

        final File baseDir = ((FileDataSourceDefinition)dataSourceDefinition).getConnectionDefinition().getDirectory();
        String fileName = ((TABDataDestination)m_request.getDestination()).getFileName();
        if(StringUtils.isEmpty(FilenameUtils.getExtension(fileName))) {
            fileName += ".TAB";
        }

        final File tabFile = new File(baseDir, fileName);

        //check for valid file name, if it escaping the tab base directory then throw exception
        try {
            // Canonical paths resolve '..' and links, so a name such as '../other/x' that lands
            // outside the base directory is rejected.
            if (!tabFile.getCanonicalFile().toPath().startsWith(baseDir.getCanonicalFile().toPath())) {
                throw new IllegalArgumentException("Invalid path: " +  fileName);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return tabFile;
    }

    /**
     * Overwrites an existing table's file set with the request data and returns the feature count.
     * Only native tables with a native file definition are supported, and at least one tab-related
     * file with the table's base name must already exist.
     */
    @Override
    public long replace(NamedTable namedTable, final String dataDir) {
        IDataSourceTable dataSourceTable = namedTable.getBaseTable();
        IDataSource dataSource = dataSourceTable.getDataSource();
        if(!(dataSource instanceof NativeDataSource)) {
            throw new IllegalArgumentException("Invalid NamedConnection for Tab: " + dataSource.getClass().getName());
        }

        ITableDefinition tableDefinition = dataSourceTable.getDefinition();
        if(!(tableDefinition instanceof NativeTableDefinition)) {
            throw new UnsupportedOperationException(tableDefinition.getClass().getName());
        }

        final NativeTableDefinition nativeTableDefinition = (NativeTableDefinition)tableDefinition;
        final File tabFile = nativeTableDefinition.getFile();
        final String tabFileName = tabFile.getName();

        //Make sure tab file is existing
        if(!isFileExist(tabFile.getParentFile(), FilenameUtils.getBaseName(tabFileName))) {
            throw new IllegalArgumentException("Tab file does not exist for replace " + tabFileName);
        }

        final NativeDataSource nativeDataSource = (NativeDataSource)dataSource;
        final AbstractDataSource requestSource = m_request.getSource();
         try(IDataReader dataReader = DataReaderFactory.create(requestSource, dataDir)) {
            long featureCount;
             // Table attributes are compared with the incoming cursor's attributes before any file
             // is touched.
             final AttributeDefinitionCollection tableADC = namedTable.getMetadata().getAttributeDefinitions();
            final ICursor cursor = dataReader.iterator();
            AttributeDefinitionCollection featureADC = cursor.getAttributeDefinitions();
            long startTime = 0;
            if(LOG.isDebugEnabled()) {
              startTime = System.currentTimeMillis();
            }

            if(requestSource instanceof TABDataSource) {
                try {
                    // Uploaded TAB files are moved in unchanged, so their types must equal the
                    // table's exactly; the cursor is needed only for its metadata and is disposed
                    // right away.
                    TabReplaceMetadataValidator.validateAttributeDef(tableADC, featureADC, true);
                } finally {
                    cursor.dispose();
                }

                final File fromDataDir = new File(dataDir);
                // The table is closed before its files are renamed and replaced.
                dataSourceTable.close();
                copyTabForReplace(fromDataDir, tabFile);
                featureCount = dataReader.getFeatureCount();
            } else {
                try {
                    validateAttributeDefinitions(featureADC);
                    // Non-TAB input needs only assignable types, because it is rewritten below
                    // with the table's own definitions.
                    TabReplaceMetadataValidator.validateAttributeDef(tableADC, featureADC);
                    final AttributeDefinitionCollection mergedADC = replaceWithTableAttributeDefinition(tableADC, featureADC);
                    final MappedFeatureMetadata mappedMetadata = DataServiceUtils
                         .createMappedMetadata(mergedADC, "Obj", "Mapinfo_ID");

                     final MappedFeatureIterator iterator = new MappedFeatureIterator(mappedMetadata, cursor);
                     // New data is written to a temporary set with the same file name, so the live
                     // files stay intact if writing fails.
                     final File tempDir = createTempDirForReplace(tabFile);
                     try {
                         featureCount = nativeDataSource.uploadData(mappedMetadata.getAttributeDefinitions(), iterator, new File(tempDir, tabFileName));
                         // The table is closed only after the write succeeds, right before the
                         // swap.
                         dataSourceTable.close();
                         copyTabForReplace(tempDir, tabFile);
                     } finally {
                         iterator.dispose();
                         // The temporary directory is removed whether or not the swap succeeded.
                         FileUtils.deleteQuietly(tempDir);
                     }
                 }finally {
                    cursor.dispose();
                }

                if(LOG.isDebugEnabled()) {
                   LOG.debug("TAB replace time {} ms using named table  {}", (System.currentTimeMillis() - startTime), namedTable.getPath());
                }
            }
             return featureCount;
         }
    }

    /**
     * Swaps the file set in fromDir into tabFile's place. Pooled channels for the current files
     * are dropped first. The current files are then renamed to '<base>_replace_<random>' and the
     * new ones moved in. On failure, new files already moved are deleted and the backups are
     * renamed back before rethrowing. The finally block then deletes any backups that remain,
     * which is none after a successful rollback.
     */
    private void copyTabForReplace(File fromDir, File tabFile) {
        final String tabFileName = tabFile.getName();
        final File parentDir = tabFile.getParentFile();
        final File[] tabAndCompanionFiles=getTabAndCompanionFiles(parentDir, tabFileName);

        //clear native file pool for given tab and companion files
        NativeFileChannelPool.clear(Arrays.asList(tabAndCompanionFiles));

        //back up old files in case of replace failure
        final String backUpName = FilenameUtils.getBaseName(tabFileName) + "_replace_" + random.nextInt(Integer.MAX_VALUE);
        // Example: 'cities.tab' and 'cities.dat' become 'cities_replace_12345.tab' and
        // 'cities_replace_12345.dat'.
        rename(tabAndCompanionFiles, backUpName, parentDir);
        if(LOG.isDebugEnabled()) {
          LOG.debug("Created backup with name {} for tab {} ", backUpName, tabFileName);
        }

        try {
            copyTabFiles(fromDir, tabFile);
        } catch(Exception e) {
            //unable to copy tab files then rollback the change, removing the files already moved, and fail
            final File[] backUpFiles = getTabAndCompanionFiles(parentDir, backUpName);
            // listFiles returns null only when the directory cannot be listed.
            if( backUpFiles != null) {
                //reverting the original files
                delete(getTabAndCompanionFiles(parentDir, tabFileName));
                rename(backUpFiles, FilenameUtils.getBaseName(tabFileName), parentDir);
            }
            throw e;
        } finally {
            //delete back up files - success or not
            final File[] backUpFiles = getTabAndCompanionFiles(parentDir, backUpName);
            if( backUpFiles != null) {
                delete(backUpFiles);
            }
        }
    }

    @Override
    public void delete(NamedConnection namedConnection) {
        // Removes every tab-related file sharing the destination's base name; directories are
        // skipped and deletion errors are ignored.
        final File tabFile = getTabFile(namedConnection.getDataSourceDefinition());
        final File[] tabAndCompanionFiles = getTabAndCompanionFiles(tabFile.getParentFile(), tabFile.getName());
        delete(tabAndCompanionFiles);
    }

    /**
     * Delete all the files
     * @param files
     */
    private void delete(File[] files) {
        assert files != null;
        for(final File file: files) {
            if(file.isDirectory()) continue;
            FileUtils.deleteQuietly(file);
        }
    }
    /**
     * back up the existing files
     * @param tabAndCompanionFiles - array of tab and companion files
     * @param newName - name with which existing file have to be renamed
     * @param parentDir - base directory under which tab file is present
     */
    private void rename(File[] tabAndCompanionFiles, String newName, File parentDir) {
        // Each file keeps its own extension, case included, under the new base name; the loop
        // stops at the first failed rename, so files renamed before it stay renamed.
        for(final File file: tabAndCompanionFiles) {
            final File newFile = new File(parentDir, newName + '.' + FilenameUtils.getExtension(file.getName()));
            final boolean isSuccessful = file.renameTo(newFile);
            if(!isSuccessful) {
                throw new RuntimeException("Back up for tab file could not be created :" + file.getName());
            }
        }
    }
    /**
     * Move all the tab and companion files from source(uploaded files) to destination
     * @param fromDir directory where uploaded tab (zip) files are present
     * @param tabFile existing tab file
     */
    private void copyTabFiles(File fromDir, File tabFile) {
        // Each moved file gets tabFile's base name and keeps its own extension: 'roads.TAB' and
        // 'roads.DAT' moved for 'cities.tab' become 'cities.TAB' and 'cities.DAT'.
        String baseName = FilenameUtils.getBaseName(tabFile.getName());
        final File[] fromFiles = getTabAndCompanionFiles(fromDir);
        final File toDir = tabFile.getParentFile();
        for (final File file : fromFiles) {
            final File toFile = new File(toDir,  baseName + '.' + FilenameUtils.getExtension(file.getName()));
            try {
                // Without a replace option the move fails if the target already exists, and that
                // failure surfaces as the RuntimeException below.
                Files.move(file.toPath(), toFile.toPath());
            } catch (IOException e) {
                LOG.error("Unable to move tab file: ", e);
                throw new RuntimeException("Unable to move tab file: " + tabFile.getName());
            }
        }
    }

    /**
     * Get uploaded tab and companion files
     * @param fromDir directory where request zip file is extracted
     * @return all tab and companion files
     */
    private File[] getTabAndCompanionFiles(final File fromDir) {
        // Matches the 'tab' extension in any letter case.
        final File[] fromTabFiles = fromDir.listFiles((dir, name) -> "tab".equalsIgnoreCase(FilenameUtils.getExtension(name)));

        assert fromTabFiles != null;
        //There should not be more than one tab file for a given tab name
        if(fromTabFiles.length != 1) {
           // Exactly one .tab file is required, so the set of companion files is unambiguous.
           throw new IllegalArgumentException("Multiple or no Tab file found");
        }

        return getTabAndCompanionFiles(fromDir, fromTabFiles[0].getName());
    }

    /**
     * Get tab and companion files
     * @param fromDir the directory where all the tab files are there
     * @param tabFileName base name
     * @return all tab and companion files
     */
    private File[] getTabAndCompanionFiles(final File fromDir, final String tabFileName) {
        String fromBaseName = FilenameUtils.getBaseName(tabFileName);

        // The base name must match exactly, case included, while the extension is lower-cased and
        // checked against the five tab-related ones; the result includes the .tab file itself and
        // can be empty.
        return  fromDir.listFiles((dir, name) ->
                fromBaseName.equals(FilenameUtils.getBaseName(name))
                        && TAB_EXTENSIONS.contains(FilenameUtils.getExtension(name).toLowerCase() )
        );
    }

    /**
     * check whether file exist for a given basename
     * @param toDir directory where the tab file should be present
     * @param toBaseName base name for which to check (e.g. countries for countries.tab)
     * @return true if file exist else return false
     */
    private boolean isFileExist(File toDir, String toBaseName) {
       // Used before upload to refuse overwriting and before replace to require an existing table;
       // a single tab-related extension with the base name is enough.
       final File[] toFiles = toDir.listFiles((dir, name) -> toBaseName.equals(FilenameUtils.getBaseName(name)));

        assert toFiles != null;
        for(final File toFile: toFiles) {
            if(TAB_EXTENSIONS.contains(FilenameUtils.getExtension(toFile.getName()).toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @NotNull
    private File createTempDirForReplace(File tabFile) {
        // The string is passed as the name prefix of a directory created in the system temp
        // location, for example 'Replace_tab' for 'cities.tab'.
        final String suffix = "Replace_" +FilenameUtils.getExtension(tabFile.getName());
        try {
            return Files.createTempDirectory(suffix).toFile();
        } catch (IOException e) {
            throw new RuntimeException("Failed to create temp directory with suffix: " + suffix);
        }
    }

    /**
     * Builds the definitions used to write the replacement data: one per incoming attribute, in
     * the incoming order, taken from the table so that names and types match the existing file.
     */
    private AttributeDefinitionCollection replaceWithTableAttributeDefinition(AttributeDefinitionCollection tableADC, AttributeDefinitionCollection featureADC) {
        final List<IAttributeDefinition> insertAttDefs = new ArrayList<>(featureADC.size());

        for(IAttributeDefinition featureAttDef: featureADC) {
            final IAttributeDefinition tableAttDef = tableADC.get(featureAttDef.getName());
            IAttributeDefinition attDef;
            //special handling for feature geometry
            if (featureAttDef.getDataType() == AttributeType.FEATURE_GEOMETRY) {
                // Geometry keeps the table's default geometry name, nullability, styles and
                // metadata, but takes its spatial info from the incoming data.
                final IGeometryAttributeDefinition gad = FeatureUtilities.getDefaultGeometryAttributeDefinition(tableADC);
                attDef = AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition(gad.getName(),
                        ((IGeometryAttributeDefinition)featureAttDef).getSpatialInfo(),
                        gad.isNullable(), gad.isReadOnly(),
                        gad.getDefaultStyle(),
                        gad.getDefaultStyleAttribute(),
                        gad.getDataSourceAttributeMetadata()
                );
                //special handling for string, use the larger of feature and table width
            }  else if(isString(featureAttDef.getDataType())  && isString(tableAttDef.getDataType()) && (featureAttDef.getWidth() != tableAttDef.getWidth())) {
                // Example: a table width of 30 with incoming 50 gives 50, and a table width of 60
                // with incoming 40 keeps 60, so the column does not shrink.
                final int featureAttDefWidth = featureAttDef.getWidth(), tableAttDefWidth = tableAttDef.getWidth();

                attDef = AttributeDefinitionFactory.createAttributeDefinition(
                        tableAttDef.getName(),
                        tableAttDef.getDataType(),
                        tableAttDef.isNullable(),
                        tableAttDef.isUnique(),
                        Math.max(featureAttDefWidth,tableAttDefWidth),
                        tableAttDef.getDecimals(),
                        tableAttDef.isReadOnly(),
                        tableAttDef.getDataSourceAttributeMetadata()
                );
            } else if(isString(tableAttDef.getDataType()) && !isString(featureAttDef.getDataType())) {
                //string table attribute fed by a non string feature attribute: widen it to 254 for real numbers, else 128
                final int tableAttDefWidth = tableAttDef.getWidth();
                // Example: a table width of 20 fed by a real-number column becomes 254, and fed by
                // an integer column becomes 128; a table already at 200 fed by integers stays at
                // 200.
                final int featureAttDefWidth = featureAttDef.getDataType().isRealNumber() ? MAX_STRING_WIDTH : 128 ;

                attDef = AttributeDefinitionFactory.createAttributeDefinition(
                        tableAttDef.getName(),
                        tableAttDef.getDataType(),
                        tableAttDef.isNullable(),
                        tableAttDef.isUnique(),
                        Math.max(featureAttDefWidth,tableAttDefWidth),
                        tableAttDef.getDecimals(),
                        tableAttDef.isReadOnly(),
                        tableAttDef.getDataSourceAttributeMetadata()
                );
            } else {
                // Otherwise the table definition is reused unchanged, including when the incoming
                // type differs only within the numeric ranks.
                attDef = tableAttDef;
            }

            insertAttDefs.add(attDef);
        }
        return new AttributeDefinitionCollection(insertAttDefs);
    }

    /**
     * If string has width more than 254 then throw exception
     * width cannot be -1 or max allowed width 254
     */
    private void validateAttributeDefinitions(AttributeDefinitionCollection attributeDefinitions) {
        // Width 254 passes, while 255 or -1 fails; STYLE and CHAR columns count as strings here
        // too.
        for(final IAttributeDefinition attributeDefinition: attributeDefinitions) {
            final int width = attributeDefinition.getWidth();
            if(isString(attributeDefinition.getDataType()) && (width > MAX_STRING_WIDTH || width == -1)) {
                throw new RuntimeException("Invalid String data found having width more than maximum allowed width: " + MAX_STRING_WIDTH +".");
            }
        }
    }

    private boolean isString(AttributeType attributeType) {
        // STYLE and CHAR are treated as string types for both the width checks and the widening
        // rules.
        return (attributeType == AttributeType.STRING || attributeType == AttributeType.STYLE || attributeType == AttributeType.CHAR);
    }
}
