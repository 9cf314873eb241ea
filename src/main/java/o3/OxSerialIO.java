/*
 * Wraps one serial port for the script object system. A static block registers the command table,
 * and the constructors or make/copy fix the line settings. openPort then finds the named port,
 * opens it, takes its streams and registers this object as its event listener. Bytes arriving on
 * the port's event thread go through serialEvent into the byte queue, which readBytes, getSize,
 * dataExist and clearBuffer then read or inspect. Every opened port is also kept in a static
 * vector shared by all instances, so closeAll can close them together while closePort handles only
 * this instance's port.
 */
package o3;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TooManyListenersException;
import java.util.Vector;

/** シリアル通信用のクラスです。 */
public class OxSerialIO extends OxObject implements SerialPortEventListener {
	private static final long serialVersionUID = 8240280990252086307L;
	/** 接続できるPORTのリストです。 */
	Enumeration<CommPortIdentifier> portList;
	/** 接続するPORTの識別子です。 */
	CommPortIdentifier portId;
	/** シリアル通信用のバッファです。 */
	String messageString;
	/** シリアルポートです。 */
	SerialPort serialPort;
	/**
	 * Shared by every instance: created on the first successful open, and set back to null by
	 * closeAll.
	 */
	static Vector<SerialPort> serialPorts;
	/** 出力ストリームです。 */
	OutputStream outputStream;
	/** 入力ストリームです。 */
	InputStream inputStream;
	/** 標準のSerial i/oバッファキューサイズです。 */
	static final int defaultQueueSize = 1024;
	/** Serial i/oバッファサイズです。 */
	static final int bufSize = 1024;
	/** 標準のボーレートです。 */
	static final int defaultBaudRate = 9600;
	/** 標準のデータ幅です。 */
	static final int defaultDataBits = SerialPort.DATABITS_8;
	/** 標準のストップビットです。 */
	static final int defaultStopBits = SerialPort.STOPBITS_1;
	/** 標準のパリティです。 */
	static final int defaultParity = SerialPort.PARITY_NONE;
	/** 標準のフローコントロールです。 */
	static final int defaultFlowControl = SerialPort.FLOWCONTROL_NONE;
	/** バイトキューです。 */
	ByteQueue queue;
	/** ボーレートです。 */
	int baudRate;
	/** データ幅です。 */
	int dataBits;
	/** ストップビットです。 */
	int stopBits;
	/** パリティです。 */
	int parity;
	/** フローコントロールです。 */
	int flowControl;
	/** シリアルポート用のスレッドです。 */
	Thread readThread;

	/** コマンドをpropertyに追加します。 */
	static {
		// Copies the OxObject method table so this class inherits its commands, adds its own
		// entries, then registers the table under the alias "serial"; any exception is only
		// printed.
		try {
	        // メソッドステーブルを取得(HashMap)し、複製して次の親とする
	        @SuppressWarnings("unchecked")
			HashMap<String, Method> methods =
	            (HashMap<String, Method>) methstab.get("OxObject").clone();
	        // 新しいHashMapを登録(methstabに)
	        methstab.put("OxSerialIO", methods);
            // The script command name differs from the Java method name, so it needs an explicit
            // entry.
            methods.put("portlist", OxSerialIO.class.getMethod("getPortList", margs));
	        CmdAlias.set(OxSerialIO.class, "serial", methods);
	    } catch(Exception ex) {
	        UI.printErr(ex.toString());
	    }
	}

	/**
	 * Only stores the line settings and creates the receive queue; no port is opened until
	 * openPort runs.
	 */
	public OxSerialIO(OxObject _parent, int _queueSize,
			int _baudRate, int _dataBits, int _stopBits,
			int _parity, int _flowControl) {
		parent = _parent;
		cname = "OxSerialIO";
		setSelfProp();
		queue = new ByteQueue(_queueSize);
		baudRate = _baudRate;
		dataBits = _dataBits;
		stopBits = _stopBits;
		parity = _parity;
		flowControl = _flowControl;
	}

	/** コンストラクタです。parentにプロパティ等を継承したシリアル通信オブジェクトを生成します。 */
	public OxSerialIO(OxObject parent) {
		// Defaults are a queue size of 1024, 9600 baud, 8 data bits, 1 stop bit, no parity and no
		// flow control.
		this(parent, defaultQueueSize, defaultBaudRate,
				defaultDataBits, defaultStopBits, defaultParity,
				defaultFlowControl);
	}

	/** コンストラクタです。 */
	public OxSerialIO() {
		this(OxRoot.getRoot());
	}

	/////////////////////////////////////////////////////////////////////////
	/**
	 * このオブジェクトの論理的な種類を返します。
	 * @return ox種類名
	 */
	public String getTypeName() {return "シリアルポート";}

	/**
	 * このオブジェクトの値文字列を返します。
	 * @return 値文字列
	 */
	public String getValueStr() {return "";}

	/**
	 * このオブジェクトのパス名を返します。
	 * @return パス名
	 */
	public String toString() {return "[serial]";}
	////////////////////////////////////////////////////////////////////////

	/**
	 * 利用可能なポートのリストを返します。
	 * @param ctx このセグメントのコンテキスト
	 * @param args なし
	 */
	public OxObject getPortList(OxObject ctx, OxObject[] args) {
		// Enumerates every port the library reports and keeps only serial ones, returning their
		// names; the result is an empty array when there are none. It overwrites the portList and
		// portId fields that openPort also uses.
		Vector<OxObject> ret = new Vector<OxObject>();
		portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements()) {
			portId = portList.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				ret.add(new OxString(portId.getName()));
			}
		}
		return new OxArray(ret);
	}

	/**
	 * ポートを開きます。
	 * @param ctx このセグメントのコンテキスト
	 * @param args 指定ポート名(文字列)
	 */
	public OxObject openPort(OxObject ctx, OxObject[] args) {
		// Needs exactly one string argument; anything else returns undef without touching the
		// port. A port this object already holds is closed first. The name is matched
		// case-insensitively, and each setup step catches its own exception, closes the port,
		// prints an error and returns.
		if (args.length == 1 && args[0] instanceof OxString) {
			closePort(ctx, args);
			portList = CommPortIdentifier.getPortIdentifiers();
			while (portList.hasMoreElements()) {
				portId = portList.nextElement();
				if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL &&
						portId.getName().equalsIgnoreCase(args[0].toString())) {
					try {
						// The second argument is the open timeout in milliseconds; the first is
						// the owner name reported to other programs trying to open the port.
						serialPort = (SerialPort) portId.open("Dolittle", 2000);
						// The port joins the shared vector only after open succeeds, so closeAll
						// sees it.
						if (serialPorts == null) serialPorts = new Vector<SerialPort>();
						serialPorts.add(serialPort);
					} catch (PortInUseException e) {
						closePort(ctx, args);
						UI.printErr(UI.getMsg("ErrorOpenPort"));
						return this;
					}
					try {
						outputStream = serialPort.getOutputStream();
					} catch (IOException e) {
						closePort(ctx, args);
						UI.printErr(UI.getMsg("ErrorOpenPort"));
						return this;
					}
					try {
						inputStream = serialPort.getInputStream();
					} catch (IOException e) {
						closePort(ctx, args);
						UI.printErr(UI.getMsg("ErrorOpenPort"));
						return this;
					}
					try {
						serialPort.addEventListener(this);
					} catch (TooManyListenersException e) {
						closePort(ctx, args);
						UI.printErr(UI.getMsg("ErrorOpenPort"));
						return this;
					}
					// Without this, the library never delivers DATA_AVAILABLE events, and
					// serialEvent would never fill the queue.
					serialPort.notifyOnDataAvailable(true);
					try {
						serialPort.setSerialPortParams(baudRate, dataBits, stopBits, parity);
					} catch (UnsupportedCommOperationException e) {
						closePort(ctx, args);
						UI.printErr(UI.getMsg("ErrorOpenPort"));
						return this;
					}
					try {
						serialPort.setFlowControlMode(flowControl);
					} catch (UnsupportedCommOperationException e) {
						closePort(ctx, args);
						UI.printErr(UI.getMsg("ErrorOpenPort"));
						return this;
					}
				}
			}
			// Prints an error when no matching serial port was found; the method still returns
			// this.
			if (serialPort == null) {
				UI.printErr(UI.getMsg("ErrorOpenPort"));
			}
			return this;
		}
		return OxUndef.getUndef();
	}

	/**
	 * ポートを閉じます。
	 * @param ctx このセグメントのコンテキスト
	 * @param args なし
	 */
	public OxObject closePort(OxObject ctx, OxObject[] args) {
		// Closes the port, drops it from the shared vector and clears the field; with no open port
		// it only clears the field.
		if (serialPort != null) {
			serialPort.close();
		}
		if (serialPorts != null) serialPorts.remove(serialPort);
		serialPort = null;
		return this;
	}

	/**
	 * 全ポートを閉じます。
	 */
	public static void closeAll() {
		// Closes every port any instance opened, then discards the vector; the instances' own
		// serialPort fields are left as they are.
		if (serialPorts == null) return;
		Iterator<SerialPort> i = serialPorts.iterator();
		while(i.hasNext()){
			SerialPort s = i.next();
			s.close();
		}
		serialPorts.removeAllElements();
		serialPorts = null;
	}

	/**
	 * データを出力するメソッドです。
	 * @param ctx このセグメントのコンテキスト
	 * @param args 出力するバイトデータまたは文字列
	 */
	public OxObject outputData(OxObject ctx, OxObject[] args) {
		// A string is sent as the bytes of String.getBytes(); a number goes through
		// OutputStream.write(int), which sends only its low 8 bits, so 321 is sent as 65. Without
		// an opened port it reports an error. Any other argument count or type is ignored.
		if( args.length == 1 ){
			if( outputStream == null ){
				UI.printErr(UI.getMsg("ErrorOutputData"));
			} else if( args[0] instanceof OxString ){
				try {
					outputStream.write(args[0].toString().getBytes());
				} catch (IOException e) {
					UI.printErr(UI.getMsg("ErrorOutputData"));
				}
			} else if( args[0] instanceof OxNumber ){
				try {
					outputStream.write(((OxNumber)args[0]).intValue());
				} catch (IOException e) {
					UI.printErr(UI.getMsg("ErrorOutputData"));
				}
			}
		}
		return this;
	}

	/**
	 * 指定時間だけ待機します。待機時間は秒単位で指定します。
	 * @param ctx このセグメントのコンテキスト
	 * @param args 待機時間
	 */
	public OxObject wait(OxObject ctx, OxObject[] args) {
		// Seconds are converted to milliseconds, keeping fractions, so 1.5 sleeps for 1500 ms; the
		// calling thread blocks for the whole time.
		if (args.length == 1 && isToNumber(args[0])) {
			try {
				Thread.sleep((int)(toDouble(args[0]) * 1000));
			} catch (InterruptedException e) {
				UI.printErr(UI.getMsg("ErrorWait"));
			}
		}
		return this;
	}

	/**
	 * このオブジェクトを親としてシリアル通信クラスのインスタンスを生成します。<br>
	 * args[0] queueSize<br>
	 * args[1] baudRate<br>
	 * args[2] dataBits<br>
	 * args[3] stopBits<br>
	 * args[4] parity<br>
	 * args[5] flowControl<br>
	 * @param ctx このセグメントのコンテキスト
	 * @param args queueSize,baudRate,dataBits,stopBits,parity,flowControl
	 */
	public OxObject make(OxObject ctx, OxObject[] args) {
		// make uses this object as the new parent, whereas copy passes this object's own parent.
		return make_sub(this, ctx, args);
	}

	/**
	 * 親からコピーしてシリアル通信クラスのインスタンスを生成します。<br>
	 * args[0] queueSize<br>
	 * args[1] baudRate<br>
	 * args[2] dataBits<br>
	 * args[3] stopBits<br>
	 * args[4] parity<br>
	 * args[5] flowControl<br>
	 * @param ctx このセグメントのコンテキスト
	 * @param args queueSize,baudRate,dataBits,stopBits,parity,flowControl
	 */
	public OxObject copy(OxObject ctx, OxObject[] args) {
		return make_sub(parent, ctx, args);
	}

	/**
	 * Every argument is optional and positional; a missing or wrongly typed one keeps its default.
	 */
	OxObject make_sub(OxObject _parent, OxObject ctx, OxObject[] args) {
		int _queueSize = defaultQueueSize;
		if (args.length >= 1 && args[0] instanceof OxNumber) {
			_queueSize = ((OxNumber)args[0]).intValue();
		}
		int _baudRate = defaultBaudRate;
		if (args.length >= 2 && args[1] instanceof OxNumber) {
			_baudRate = ((OxNumber)args[1]).intValue();
		}
		int _dataBits = defaultDataBits;
		if (args.length >= 3 && args[2] instanceof OxNumber) {
			// Only 5 to 8 are recognised; any other count keeps the 8-bit default.
			switch(((OxNumber)args[2]).intValue()) {
			case 5:
				_dataBits = SerialPort.DATABITS_5;
				break;
			case 6:
				_dataBits = SerialPort.DATABITS_6;
				break;
			case 7:
				_dataBits = SerialPort.DATABITS_7;
				break;
				case 8:
					_dataBits = SerialPort.DATABITS_8;
					break;
			}
		}
		int _stopBits = defaultStopBits;
		if (args.length >= 4 && args[3] instanceof OxNumber) {
			// ストップビット数を2倍した整数で判定する(1, 1.5, 2)
			switch((int)(((OxNumber)args[3]).doubleValue() * 2)) {
			case 2:
				_stopBits = SerialPort.STOPBITS_1;
				break;
			case 3:
				_stopBits = SerialPort.STOPBITS_1_5;
				break;
			case 4:
				_stopBits = SerialPort.STOPBITS_2;
				break;
			}
		}
		int _parity = defaultParity;
		// Parity names are compared in lower case, so "EVEN" also matches; an unknown name keeps
		// no parity.
		if (args.length >= 5 && args[4] instanceof OxString) {
			String parityName = args[4].toString().toLowerCase();
			if (parityName.equals("none")) _parity = SerialPort.PARITY_NONE;
			if (parityName.equals("even")) _parity = SerialPort.PARITY_EVEN;
			if (parityName.equals("odd")) _parity = SerialPort.PARITY_ODD;
			if (parityName.equals("mark")) _parity = SerialPort.PARITY_MARK;
			if (parityName.equals("space")) _parity = SerialPort.PARITY_SPACE;
		}
		int _flowControl = defaultFlowControl;
		// Flow names are lowercased before the comparison; an unknown name keeps the default.
		if (args.length >= 6 && args[5] instanceof OxString) {
			String flowName = args[5].toString().toLowerCase();
			if (flowName.equals("none")) _flowControl = SerialPort.FLOWCONTROL_NONE;
			if (flowName.equals("rtscts")) _flowControl = SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT;
			if (flowName.equals("xonxoff")) _flowControl = SerialPort.FLOWCONTROL_XONXOFF_IN | SerialPort.FLOWCONTROL_XONXOFF_OUT;
		}
		// The new instance starts with no open port and an empty queue.
		return new OxSerialIO(_parent, _queueSize, _baudRate,
				_dataBits, _stopBits, _parity, _flowControl);
	}

	/**
	 * シリアル通信のバッファを消去します。
	 * @param ctx このセグメントのコンテキスト
	 * @param args nil
	 */
	public OxObject clearBuffer(OxObject ctx, OxObject[] args) {
		// Drops received bytes that have not been read yet.
		queue.clear();
		return this;
	}

	/**
	 * データが存在しているか判定します。
	 * @param ctx このセグメントのコンテキスト
	 * @param args nil
	 */
	public OxObject dataExist(OxObject ctx, OxObject[] args) {
		return new OxBoolean(!queue.isEmpty());
	}

	/**
	 * 受信したデータ数を返します。
	 * @param ctx このセグメントのコンテキスト
	 * @param args なし
	 */
	public OxObject getSize(OxObject ctx, OxObject[] args) {
		return new OxNumber(queue.getSize());
	}

	/**
	 * 指定したバイト数の受信データを取り出します。
	 * @param ctx このセグメントのコンテキスト
	 * @param args 数値(int)
	 */
	public OxObject readBytes(OxObject ctx, OxObject[] args) {
		if (args.length == 1 && isToNumber(args[0])) {
			String result = "";
			int len = toInt(args[0]);
			byte[] bytes = pop(len);
			for (int i = 0; i < len; ++i)
				result += (char)bytes[i];
			return new OxString(result);
		}
		return OxUndef.getUndef();
	}

	/** シリアルイベントです。 */
	public void serialEvent(SerialPortEvent event) {
		// Runs on the library's notification thread. Every event type except DATA_AVAILABLE is
		// ignored. The loop reads up to 1024 bytes at a time until available() reports nothing, so
		// one event can queue more than one buffer.
		byte[] buf = new byte[OxSerialIO.bufSize];
		switch(event.getEventType()) {
		case SerialPortEvent.BI:
		case SerialPortEvent.OE:
		case SerialPortEvent.FE:
		case SerialPortEvent.PE:
		case SerialPortEvent.CD:
		case SerialPortEvent.CTS:
		case SerialPortEvent.DSR:
		case SerialPortEvent.RI:
		case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
			break;
		case SerialPortEvent.DATA_AVAILABLE:
			try {
				int numBytes = 0;
				while (inputStream.available() > 0) {
					numBytes = inputStream.read(buf);
					push(buf, numBytes);
				}
			} catch (IOException e) { UI.printErr(UI.getMsg("ErrorInputData")); }
			break;
		}
	}

	/**
	 * Enqueues only the first len bytes, so the unused tail of the 1024-byte buffer is skipped; it
	 * always returns true.
	 */
	boolean push(byte[] data, int len) {
		for (int i = 0; i < len; ++i)
			queue.enqueue(data[i]);
		return true;
	}

	/**
	 * Removes len bytes in dequeue order into a new array of exactly that length.
	 */
	byte[] pop(int len) {
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; ++i)
			bytes[i] = queue.dequeue();
		return bytes;
	}
}
