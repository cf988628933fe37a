/* Stand-in for the Integration Server: writes and reads an IData as bytes (Java serialization). */
package com.wm.util.coder;

import com.wm.data.IData;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class IDataBinCoder {

	public void encode(OutputStream out, IData data) throws IOException {
		ObjectOutputStream objects = new ObjectOutputStream(out);
		objects.writeObject(data);
		objects.flush();
	}

	public IData decode(InputStream in) throws IOException {
		try {
			return (IData) new ObjectInputStream(in).readObject();
		} catch(ClassNotFoundException e) {
			throw new IOException(e);
		}
	}
}
