/*
 * Holds the result of an export: whether the export file was created, the cached zip file and the
 * export target file. The fields start as false and null and change only through the setters, with
 * no checks.
 */
package com.elvevan.usbterps.uicomponents.activities;

import java.io.File;

class ExportResultStateDataModel
{
    private boolean exportFileCreated;
    private File terpsCachedZipFile;
    private File terpsDataExportFile;

    ExportResultStateDataModel()
    {
    }

    File getTerpsCachedZipFile()
    {
        return terpsCachedZipFile;
    }

    File getTerpsDataExportFile()
    {
        return terpsDataExportFile;
    }

    boolean isExportFileCreated()
    {
        return exportFileCreated;
    }

    void setExportFileCreated(boolean exportFileCreated)
    {
        this.exportFileCreated = exportFileCreated;
    }

    void setTerpsCachedZipFile(File terpsCachedZipFile)
    {
        this.terpsCachedZipFile = terpsCachedZipFile;
    }

    void setTerpsDataExportFile(File terpsDataExportFile)
    {
        this.terpsDataExportFile = terpsDataExportFile;
    }
}
