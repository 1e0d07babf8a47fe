/*
 * Writes a report as a plain file after it is produced. The file name comes from ARCHIVO or falls
 * back to UNAME.TXT inside the configured folder. The target is rejected with DVI097 unless its
 * canonical path lies inside that folder. REPORTE is decoded from Base64 into the file and then
 * cleared from the Detail.
 */
package com.torravio.view.files;

import com.torravio.common.base64.Base64InputStream;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.report.ReportCommand;
import com.torravio.query.ReportsParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GenerateFile extends ReportCommand {

    private static final String DEFAULT_FILENAME="UNAME.TXT";
	
	public Detail postReport(Detail pDetail) throws Exception {
		
		// The folder is joined directly to the file name, so the setting must end with a
		// separator, as in "/data/out/" + "A.TXT".
		String path = ReportsParam.getInstance().getStringValue("report.plainfiles.path");
        Field ffilename=pDetail.findFieldByName("ARCHIVO");
        
        /*
         * Obtain the filename setting (the entire path) will look for the field
         * ARCHIVO, if is null or empty it will be used a default value
         */
        String sfilename=ffilename!=null && !ffilename.getStringValue().equals("")?
        		path + (String)ffilename.getValue():path + DEFAULT_FILENAME;
        		

        FileOutputStream out=null;
        String FileData=null;
        File rfile=new File(sfilename);
        byte [] input=null;
        // The parent of the default file is the configured folder itself, resolved to an absolute
        // path.
        File basedir=new File(path + DEFAULT_FILENAME).getAbsoluteFile().getParentFile();
        // Blocks names such as "../x.txt" whose canonical path falls outside the folder.
        if (!isInside(basedir, rfile)) {
			throw new TorravioException("DVI097","NO SE PUDO GENERAR EL ARCHIVO: {0}",new Object[] { sfilename });
        }
        		
		// Any existing file is removed so that createNewFile can succeed; if it still returns
		// false, DVI097 is thrown.
		if (rfile.exists()) rfile.delete();
        		
		if (rfile.createNewFile()){
			out=new FileOutputStream(rfile);
			try {
	        Field reporte=pDetail.findFieldByName("REPORTE");
	        
	        // Without REPORTE, an empty file is left in place.
	        if (reporte!=null)
	        {	        	
		        FileData=(String)reporte.getValue();
		        input = Base64InputStream.decodificar( FileData );
		        out.write(input);
		        // Cleared so the returned Detail no longer carries the encoded content.
		        reporte.setValue(null);
	        }
			} finally {
	        	out.close();
			}
		}
		else
		{
			throw new TorravioException("DVI097","NO SE PUDO GENERAR EL ARCHIVO: {0}",new Object[] { sfilename });
		}
        return pDetail;
	}
	
	public Detail preReport(Detail pDetail) throws Exception {
		return pDetail;
	}

	/**
	 * Canonical paths resolve ".." and links. The added separator keeps a base of "/data/out" from
	 * matching "/data/out2/f".
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String b = base.getCanonicalPath();
		String f = file.getCanonicalPath();
		String prefix = b.endsWith(File.separator) ? b : b + File.separator;
		return f.startsWith(prefix);
	}

}
