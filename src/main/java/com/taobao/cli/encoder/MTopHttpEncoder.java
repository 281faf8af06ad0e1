/*
 * Produces the parameters of an MTop request in a fixed order read from a classpath properties
 * file. The constructor parses that file into a list of key and factory pairs. encode first runs
 * the inherited per-argument encoding, which records its parameters on the context. It then walks
 * the list and asks each MtopParameterFactory for one parameter. The returned array holds only the
 * list-driven parameters, in file order.
 */
package com.taobao.cli.encoder;

import com.taobao.cli.EncoderContext;
import com.taobao.cli.HttpParameter;
import com.taobao.cli.exception.HttpEncoderException;
import com.taobao.cli.parameter.FileHttpParameter;
import com.taobao.cli.parameter.mtop.MTopParameter;
import com.taobao.cli.parameter.mtop.factory.MtopParameterFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MTopHttpEncoder extends DefaultHttpEncoder {

	private int mtopVersion = 2;
	
	private List<ProtocolKeyFactoryConfig> paramSortConfig;
	public MTopHttpEncoder(){
		// each line maps a protocol key to a ParameterFactory class name: key=className
		InputStream inStream = getClass().getResourceAsStream("/com/taobao/cli/encoder/HttpParameterSortConfig.properties");
		if(inStream != null){
			BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
			paramSortConfig=new ArrayList<ProtocolKeyFactoryConfig>();
			String line;
			try {
				while((line = reader.readLine()) != null){
					if(line != null && line.length() != 0){
						String[] s = line.split("=");
						// A line without an '=' stops reading altogether, so entries after it are
						// never loaded; blank lines are simply skipped.
						if(s.length < 2 || s[0] == null || s[1] == null)
							break;
						String key = s[0].trim();
						String classFullName = s[1].trim();
						ProtocolKeyFactoryConfig item = new ProtocolKeyFactoryConfig();
						item.setKey(key);
						// If the class cannot be loaded or instantiated, the entry is still added
						// with no factory, and encode passes over it.
						try {
							ParameterFactory factory = (ParameterFactory) Class.forName(classFullName).newInstance();
							item.setFactory(factory);
						} catch (Exception e) {
							e.printStackTrace();
						}
						paramSortConfig.add(item);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		
	}
	
	public int getMtopVersion() {
		return mtopVersion;
	}

	public void setMtopVersion(int mtopVersion) {
		this.mtopVersion = mtopVersion;
	}

	public HttpParameter[] encode(EncoderContext context) throws HttpEncoderException {
		// The returned array is discarded; the call matters because it adds the argument
		// parameters to the context.
		super.encode(context);
		
		List<HttpParameter> params = new ArrayList<HttpParameter>();

		
		// A missing properties file leaves the list null, so every call then fails here.
		if (paramSortConfig == null || paramSortConfig.size() == 0) {
			throw new HttpEncoderException("sort config is empty.");
		}
		
		for(int i = 0; i < paramSortConfig.size(); i++){
			ProtocolKeyFactoryConfig config = paramSortConfig.get(i);
			ParameterFactory factory = config.getFactory();
			HttpParameter param = null;
			
			// if factory can produce exactly one parameter 
			if(factory instanceof MtopParameterFactory){
				MtopParameterFactory parameterFactory = (MtopParameterFactory) factory;
				param = parameterFactory.getParameter(context);
			}

			if(param != null){
				// File parameters of an MTopParameter go before it: with files f1 and f2, the
				// output gains f1, f2, then the parameter itself.
				if(param instanceof MTopParameter){
					MTopParameter mtopParam = (MTopParameter)param;
					mtopParam.render();
					List<FileHttpParameter> files = mtopParam.getFileParams();
					for(FileHttpParameter fileHttpParameter : files){
						params.add(fileHttpParameter);
						context.addHttpParameter(fileHttpParameter);
					}
				} 
				params.add(param);
				context.addHttpParameter(param);
			}
		}
		
		HttpParameter[] result = new HttpParameter[params.size()];
		params.toArray(result);
		
		
		return result;
	}

}
