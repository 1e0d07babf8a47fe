/*
 * Copies a text report from RUTA into /TorraVio/uci/ under a new name, both names given to the
 * constructor. copyArchive opens the output first, then the input; if the input is missing, it
 * closes and deletes the new output and rethrows. The file named by filenulo is copied line by
 * line as is, and any other file goes through replaceBlankSpaces, which strips form feeds and pads
 * lines via replacelines. The reader, writer and fg live in fields, so those two methods depend on
 * copyArchive having opened the streams.
 */
package com.torravio.view.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Copies a report from /TorraVio/reportes/otros/<filenamein>.txt to /TorraVio/uci/<filenameout>.
 */
public class ChangeReportPlace extends MaintenanceCommand
{

	private static final String RUTA = "/TorraVio/reportes/otros/";
	private String filenamein = null;
	private String filenameout = null;
	/**
	 * An input name equal to this value is copied verbatim instead of being reformatted.
	 */
	private String filenulo = "ArchivoNulo_PRE";
	public String sFichero1;
    public BufferedWriter bw;
    public File archivo;
    public FileReader fr;
    public BufferedReader br;
    /**
     * Counts the lines starting with '9' seen so far; it is never reset, so it carries over if the
     * instance is run again.
     */
    public int fg = 0;

    public ChangeReportPlace(String file1,String file2) throws Exception
    {
    	
        this.filenamein=file1;
        this.filenameout=file2;
    }
    

    public Detail executeNormal(Detail pDetail) throws Exception
    {
        this.copyArchive();
        return pDetail;
    }
    
    private void copyArchive() throws Exception
    {
        String destino="/TorraVio/uci/";
        sFichero1 = destino + this.filenameout;
        // FileWriter creates or truncates the destination before the source is checked, which is
        // why the catch below deletes it.
        bw = new BufferedWriter(new FileWriter(sFichero1));
        // Only the input name gets ".txt" appended; the output name is used exactly as given.
        archivo = new File(ChangeReportPlace.RUTA + this.filenamein + ".txt");
        try
        {
            fr = new FileReader(archivo);
        }
        catch(FileNotFoundException e)
        {
            bw.close();
            new File(sFichero1).delete();
            throw e;
        }
        br = new BufferedReader(fr);
        // compareTo returns 0 only for equal names, so any other input goes through reformatting.
        if(this.filenamein.compareTo(this.filenulo)!=0)
        {
        	this.replaceBlankSpaces();
        }
        else
        {
            String linea;
            while((linea=this.br.readLine())!=null)
            {
                bw.write(linea);
                bw.newLine();
            }
            bw.close();
            br.close();
        }
    }
    
    public void replaceBlankSpaces() throws FileNotFoundException
    {
        String linea;
        try
        {
            while((linea=br.readLine())!=null)
            {
                    linea = linea.replace("\f", "");
                    linea = this.replacelines(linea);
                    bw.write(linea);
                    // An empty line is written as nothing and gets no newline, so it disappears.
                    // While fg is exactly 2, newlines are also suppressed. For lines
                    // "9a","x","9b","y", "9a" and "x" end with newlines, while "9b" and "y" are
                    // joined on one line.
                    if(linea.compareTo("")!=0&&this.fg!=2)
                    {
                        bw.newLine();
                    }
            }
            bw.close();
            br.close();
        }
        catch(Exception e)
        { 
        	// Close errors are swallowed so that the original exception propagates, wrapped in a
        	// RuntimeException rather than as the declared FileNotFoundException.
        	try { bw.close(); } catch(Exception ignored) { }
        	try { br.close(); } catch(Exception ignored) { }
        	throw new RuntimeException(e);
        }
    }
    
    public String replacelines(String linea)
    {
        // Lines starting with '1' get a fixed run of trailing spaces; empty lines are excluded
        // first so charAt(0) cannot fail.
        if(linea.compareTo("")!=0&&linea.charAt(0)=='1')
        {
                linea = linea + "                                                              ";
        }
        // Lines starting with '9' are counted in fg and padded with a shorter fixed run; a line
        // cannot start with both digits, so at most one pad applies.
        if(linea.compareTo("")!=0&&linea.charAt(0)=='9')
        {
                this.fg++;
                linea = linea + "                                ";
        }
        return linea;
    }

    

    public Detail executeReverse(Detail pDetail) throws Exception
    {
        return pDetail;
    }

}
