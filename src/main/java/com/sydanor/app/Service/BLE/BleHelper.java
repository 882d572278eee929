/*
 * Wraps a BLE library instance that talks to one fixed service, with one write characteristic and
 * one notify characteristic, and gives the app several ways to send bytes to connected devices.
 * initBle configures the library and records whether setup succeeded. Data can be sent in several
 * ways: as a single write, as data split into 20-byte chunks (written directly or through the
 * library's request queue), through the library's own auto-split entity writes, or as lists of
 * hex-string packets. Each packet list is sent as a chain, where each success callback writes the
 * next packet; one variant queues whole packet lists and drains them with a 50 ms handler loop.
 * Results of characteristic writes, descriptor writes, notifications and reads are forwarded to
 * the single BleCallback set through setBleCallBack. The chained senders keep their progress in
 * instance fields, so starting a new chain of the same kind resets the one in flight.
 */
package com.sydanor.app.Service.BLE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.callback.BleStatusCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteDescCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteEntityCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.EntityData;
import cn.com.heaton.blelibrary.ble.queue.RequestTask;
import cn.com.heaton.blelibrary.ble.utils.ByteUtils;
import cn.com.heaton.blelibrary.ble.utils.Utils;
import cn.com.heaton.blelibrary.ble.utils.UuidUtils;

import com.sydanor.app.Bean.BleCmdPkgInfo;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.Queue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import pers.julio.notepad.SuperUtils.Conversion;

public class BleHelper {
	private static BleHelper mBleHelper;
	/**
	 * The short 16-bit forms are expanded by UuidUtils into full 128-bit UUIDs; initBle registers
	 * these three with the library as its service, write and notify UUIDs.
	 */
	public static final UUID SERVER = UUID.fromString(UuidUtils.uuid16To128("1910"));
	public static final UUID CHARACTERISTIC_NOTIFY = UUID.fromString(UuidUtils.uuid16To128("2b10"));
	public static final UUID CHARACTERISTIC_WRITE = UUID.fromString(UuidUtils.uuid16To128("2b11"));
	/**
	 * Chunk size for manual splitting and the pack length for entity writes; 20 bytes is the
	 * payload left by the default 23-byte ATT MTU after its 3-byte header.
	 */
	public static final int MAX_LEN = 20;
	/**
	 * Only the library's init callbacks set this: true on success, false on failure; BleCheck
	 * reads it.
	 */
	private boolean IsBleInit = false;  // 是否初始化成功
	private Context mContext;
	private Ble<BleDevice> mBle;
	
	public Ble<BleDevice> getBle () {
		return mBle;
	}
	
	/**
	 * Lazily creates the shared helper on first use; the second null check inside the lock stops
	 * two threads that both saw null from each building one.
	 */
	public static BleHelper getInstance() {
		if (mBleHelper==null) {
			synchronized (BleHelper.class) {
				if (mBleHelper==null) {
					mBleHelper = new BleHelper();
				}
			}
		}
		
		return mBleHelper;
	}
	
	/**
	 * The status callback registered here only logs when the adapter is switched on or off.
	 */
	public BleHelper() {
		mBle = Ble.getInstance();
		mBle.setBleStatusCallback(new BleStatusCallback() {
			@Override
			public void onBluetoothStatusChanged(boolean isOn) {
				MyLogUtil.e(MyLogUtil.Bt,"=== 蓝牙打开状态变化: " + isOn);
			}
		});
	}
	
	// 判断是否已初始化
	private void BleCheck () {
		// Throws if initialization has not reported success, including after a failure callback.
		if (!IsBleInit) {
			throw new RuntimeException(" Please Call BleManager.getInstance().initBle() first! ");
		}
	}
	
	// 初始化 BLE 模块
	public void initBle(Context context) {
		// Kept for IsGpsOpend, which needs a context on Android 6.0 and later.
		mContext = context;
		ScanFilter filter = null;
		// ScanFilter.Builder exists only from API 21, so older versions pass a null filter to the
		// options.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			filter = new ScanFilter.Builder().setDeviceName("TT").build();
		}
		// Connect timeout is 10 s, the scan period 5 s, at most 7 connections, and 5 retries after
		// a failed connection; the UUIDs set here are the same constants used by the explicit
		// writeByUuid calls below.
		Ble.options()
				.setLogTAG(MyLogUtil.Bt)//设置全局蓝牙操作日志TAG
				.setLogBleEnable(true)//设置是否输出打印蓝牙日志
				.setThrowBleException(true)//设置是否抛出蓝牙异常
				.setAutoConnect(false)//设置是否自动连接
				.setIgnoreRepeat(false)//设置是否过滤扫描到的设备(已扫描到的不会再次扫描)
				.setConnectTimeout(10 * 1000)//设置连接超时时长
				.setMaxConnectNum(7)//最大连接数量
				.setScanPeriod(5 * 1000)//设置扫描时长
				.setScanFilter(filter)
				.setUuidService(SERVER)
				//设置主服务的uuid
				.setUuidWriteCha(CHARACTERISTIC_WRITE)//设置可写特征的uuid
				.setUuidNotifyCha(CHARACTERISTIC_NOTIFY)
				.setConnectFailedRetryCount(5)//连接异常时，设置重试次数
				.setBleWrapperCallback(new MyBleWrapperCallback())
				.create(context, new Ble.InitCallback() {
					@Override
					public void success() {
						IsBleInit = true;
						MyLogUtil.e(MyLogUtil.Bt,"=== initBle() 初始化成功 ===");

					}
					@Override
					public void failed(int failedCode) {
						IsBleInit = false;
						MyLogUtil.e(MyLogUtil.Bt,"=== initBle() 初始化失败: " + failedCode);
					}
				});
	}

	/** 是否支持 BLE */
	public boolean IsSupportBle (Context context) {
		return mBle.isSupportBle (context);
	}

	/** 蓝牙已开启 */
	public boolean IsBleEnable () {
		return mBle.isBleEnable();
	}

	/** 开启蓝牙 */
	public boolean EnableBluetooth () {
		// A device without Bluetooth has no default adapter, so this returns false; otherwise it
		// returns the result of adapter.enable(), which reports whether switching on was started.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter!=null) {
			return adapter.enable ();
		}
		else {
			return false;
		}
	}

	/** GPS 是否已打开 */
	public boolean IsGpsOpend () {
		// Before Android 6.0 location is not checked and true is returned; from 6.0 on, BLE
		// scanning depends on location, so the check uses the context saved by initBle.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Utils.isGpsOpen (mContext);
		}
		return true;
	}
	
	/** 设备已连接时发送数据 */
	public boolean WriteToDevice(BleDevice bleDevice, byte[] data) {
		// The write goes ahead only if the device is in the library's connected list, matched with
		// BleDevice.equals; otherwise it returns false without writing.
		List<BleDevice> devList = Ble.getInstance().getConnectedDevices();
		if (devList.contains(bleDevice)) {
			return WriteUUID(bleDevice, data);
		}
		return false;
	}
	
	/** 批量发送数据 */
	public int WriteToDeviceList(List<BleDevice> devs, byte[] data, long delay) {
	    // Returns how many of the given devices were connected and therefore targeted; a null or
	    // empty list returns 0 before anything is queued.
	    if (devs==null || devs.size()<=0) {
	        return 0;
        }
		List<BleDevice> connDevs = Ble.getInstance().getConnectedDevices();
		List<BleDevice> SendDevs = new ArrayList<>();
	    // 判断设备是否已经连接
		StringBuilder ErrMsg = new StringBuilder(" 设备未连接: ");
	    // Sorts the devices: connected ones go into SendDevs, and the addresses of the others are
	    // only gathered for the log line.
	    for (int i=0, len=devs.size(); i<len; i++) {
	        BleDevice BleDevice = devs.get(i);
	        if (connDevs.contains(BleDevice)) {
                SendDevs.add(BleDevice);
            }
	        else {
				ErrMsg.append(BleDevice.getBleAddress ());
	        	ErrMsg.append(", ");
            }
		}

		MyLogUtil.e("cjf","===【批量发送】==>" + ErrMsg.toString());
	    // 判断一级控制器数据包是否要分包发送
		if (data.length <= MAX_LEN) {
			doWriteQueue(SendDevs, data, delay);
		} else {
			int pkg_last_size = data.length % MAX_LEN;
			int n = data.length / MAX_LEN + (pkg_last_size==0?0:1);  // 计算出总包数
			byte[] pkg;
			for (int i=0; i<n; ++i) {
				int index = i*MAX_LEN;
				if (i==n-1) pkg = Arrays.copyOfRange(data, index, data.length);  // 最后一包
				else pkg = Arrays.copyOfRange(data, index, index + MAX_LEN);
				// Each chunk becomes its own RequestTask aimed at all connected devices, queued in
				// chunk order with the same delay.
				doWriteQueue(SendDevs, pkg, delay);
				MyLogUtil.e("cjf", "【批量发送】--分包发送 ==>" + Conversion.Bytes2StrHex(data));
			}
		}

	    return SendDevs.size();
	}

	/**
	 * Builds one request covering every device in the list, all with the same bytes and delay, and
	 * hands it to the library's write queue.
	 */
	private void doWriteQueue (List<BleDevice> devs, byte[] data, long delay) {
		RequestTask task = new RequestTask.Builder().devices(devs.toArray(new BleDevice[0]))
				.data(data)
				.delay(delay)
				.build();
		mBle.writeQueue(task);
	}

	/**
	 * The library splits data into MAX_LEN packs, waits INTERVAL ms between them and addresses the
	 * device by its address; the caller's callback receives the outcome.
	 */
	public void doWriteAutoPkg (BleDevice bleDevice, byte[] data, BleWriteEntityCallback<BleDevice> BleWriteEntityCallBack) {
		EntityData SendEntity = new EntityData.Builder()
				.setLastPackComplete(true)  // 接收端是否需要最后一包
				.setAutoWriteMode(true)  // 是否开启自动分包写入模式
				.setAddress(bleDevice.getBleAddress())
				.setData(data)
				.setPackLength(MAX_LEN)
				.setDelay(INTERVAL)
				.build();
		mBle.writeEntity(SendEntity, BleWriteEntityCallBack);
	}

	/**
	 * Same entity write as above, but with a built-in callback that logs the result and, on
	 * failure, passes the device address to FlowScheduler.setWriteTimeMillis.
	 */
	public void doWriteAutoPkg (BleDevice bleDevice, byte[] data) {
		EntityData SendEntity = new EntityData.Builder()
				.setLastPackComplete(true)  // 接收端是否需要最后一包
				.setAutoWriteMode(true)  // 是否开启自动分包写入模式
				.setAddress(bleDevice.getBleAddress())
				.setData(data)
				.setPackLength(MAX_LEN)
				.setDelay(INTERVAL)
				.build();
		MyLogUtil.e("cjf1","【自动分包发送】==>数据: " + Conversion.Bytes2StrHex(data) + "  ===> " + bleDevice.getBleAddress());
		mBle.writeEntity(SendEntity, new BleWriteEntityCallback<BleDevice>() {
			@Override
			public void onWriteSuccess() {
				MyLogUtil.e("cjf1","【自动分包发送】==>成功: " + Conversion.Bytes2StrHex(data) + "  ===> " + bleDevice.getBleAddress());
			}

			@Override
			public void onWriteFailed() {
				FlowScheduler.getInstance().setWriteTimeMillis(bleDevice.getBleAddress());
				MyLogUtil.e("cjf1","【自动分包发送】==>失败: " + Conversion.Bytes2StrHex(data) + "  ===> " + bleDevice.getBleAddress());
			}
		});
	}

	/** 判断设备是否以断开，字节流太长时自动分包 */
	public boolean WriteByDevice(BleDevice bleDevice, byte[] data) {

		// A device missing from the connected list gets nothing and false is returned.
		List<BleDevice> devList = Ble.getInstance().getConnectedDevices();
		if (devList.contains(bleDevice)==false) {
			MyLogUtil.e(MyLogUtil.Bt, "【单包发送】==>失败: 设备已经断开==> " +  bleDevice.getBleAddress());
			return false;
		}

		// Data of up to MAX_LEN bytes is a single write; longer data is split the same way as in
		// WriteToDeviceList. The loop stops at the first chunk whose write call returns false, and
		// chunks already handed over are not undone. Each boolean is the value returned by the
		// library write call; the actual outcome comes later through writeChar's callback.
		if (data.length <= MAX_LEN) {
			return WriteUUID(bleDevice, data);
		}
		else {
			int pkg_last_size = data.length % MAX_LEN;
			int n = data.length / MAX_LEN + (pkg_last_size==0 ? 0 : 1);  // 计算出总包数
			byte[] pkg;
			for (int i=0; i<n; ++i) {
				int index = i*MAX_LEN;
				if (i==n-1) pkg = Arrays.copyOfRange(data, index, data.length);  // 最后一包
				else pkg = Arrays.copyOfRange(data, index, index + MAX_LEN);
				if (WriteUUID(bleDevice, pkg)==false) return false;
				MyLogUtil.e(MyLogUtil.Bt, "【分包发送】" + bleDevice.getBleAddress() + " ==>" + Conversion.Bytes2StrHex(data));
			}
		}
		return true;
	}

	/**
	 * 带回调接口的写UUID命令包
	 * @param bleDevice 发送数据的设备
	 * @param cmd16 发送的数据
	 * @param bleWriteCallback 回调接口
	 */
	public synchronized void WriteUUIDPkg(BleDevice bleDevice, String cmd16, BleWriteCallback<BleDevice> bleWriteCallback) {
		// cmd16 is a hex string that is turned into bytes before writing. The method is
		// synchronized on this helper.
		Ble.getInstance().writeByUuid(bleDevice, Conversion.StrHexToBytes(cmd16), SERVER, CHARACTERISTIC_WRITE, bleWriteCallback);
	}

	/**
	 * Keys are packet hex strings and values are extra data passed to onPkgWriteSuccess. Callers
	 * fill it through getPkgToWriteMap. A key must use the same hex form that Bytes2StrHex gives
	 * for the written value, or the lookup and removal on success miss it.
	 */
	private Map<String, Object> mPkgToWriteMap = new HashMap<>();
	public Map<String, Object> getPkgToWriteMap(){
		return mPkgToWriteMap;
	}

	/**
	 * Progress of the callback variant of WriteUUIDAllPkg: the index of the packet most recently
	 * written, and whether leftover packets were already written again.
	 */
	private int pkg_index_2 = 0;
	private boolean IsResent_2 = false;
	private BleWriteCallback<BleDevice> mBleWriteCallback_2;
	/** 发送 UUID 所有包，带回调接口 */
	public void WriteUUIDAllPkg(BleDevice bleDevice, List<String> pkgs, IPkgWriteCallback myPkgWriteCallback) {
		final int size = pkgs.size();
		if (pkgs.size()<=0) return;
		mBleWriteCallback_2 = new BleWriteCallback<BleDevice>() {
			@Override
			public void onWriteSuccess(BleDevice device, BluetoothGattCharacteristic characteristic) {
				String pkg = Conversion.Bytes2StrHex(characteristic.getValue());
				if (myPkgWriteCallback != null) {
					// pkg_index_2 is the index last written, which matches this packet during the
					// normal chain but stays at size-1 for resent packets.
					myPkgWriteCallback.onPkgWriteSuccess(device, pkg, mPkgToWriteMap.get(pkg), /*Pkg-Idx*/pkg_index_2, /*Max-Pkg-Count*/size);
				}
				mPkgToWriteMap.remove(pkg);
				MyLogUtil.e(MyLogUtil.Bt,"Test === 2, onWriteSuccess() ================ Pkg_Size= " + size + ",  Data_" + (pkg_index_2+1) + " = " + pkg);
				MyLogUtil.e("cjf2","Test === 2, onWriteSuccess() ================ Pkg_Size= " + size + ",  Data_" + (pkg_index_2+1) + " = " + pkg);
				// After the last packet, the map holds packets whose success never came back.
				// Those are written again once; the index stays at size-1, so each later success lands
				// here once more.
				if (pkg_index_2 >= size-1) {
					// onAllPkgWriteOver fires only from a success at the last index while the map
					// is empty, so it is not called while any key is still in the map.
					if(mPkgToWriteMap.isEmpty()) {
						if (myPkgWriteCallback != null) {
							myPkgWriteCallback.onAllPkgWriteOver(device, pkgs);
						}
					}
					else if (!IsResent_2) {
						// The flag is set before the loop, so later successes, including those of
						// these resends, only check whether the map is empty.
						IsResent_2 = true;
						for (String p : mPkgToWriteMap.keySet()) {
							MyLogUtil.e(MyLogUtil.Bt,"Test === 2, onWriteSuccess() ================ 漏包补发: Pkg= " + size + ",  Data_99 = " + p);
							mBle.writeByUuid(bleDevice, Conversion.StrHexToBytes(p), SERVER, CHARACTERISTIC_WRITE, mBleWriteCallback_2);
						}
					}
				}
				else mBle.writeByUuid(bleDevice, Conversion.StrHexToBytes(pkgs.get(++pkg_index_2)), SERVER, CHARACTERISTIC_WRITE, mBleWriteCallback_2);
			}

			@Override
			public void onWriteFailed(BleDevice device, int failedCode) {
				// A failure reports the current index but writes nothing further, so the chain
				// stops at this packet.
				MyLogUtil.e("cjf2","Test === 2, onWriteFailed() ================ Pkg_Size= " + size + ",  Data_" + (pkg_index_2+1) + " = " + pkgs.get(pkg_index_2));
				MyLogUtil.e(MyLogUtil.Bt,"Test === 2, onWriteFailed() ================ Pkg_Size= " + size + ",  Data_" + (pkg_index_2+1) + " = " + pkgs.get(pkg_index_2));
				if (myPkgWriteCallback != null) {
					myPkgWriteCallback.onPkgWriteFailed(device, failedCode, /*Pkg-Idx*/pkg_index_2, /*Max-Pkg-Count*/size);
				}
			}
		};

		pkg_index_2 = 0;
		IsResent_2 = false;
		// pkgs.get(0) is reached only for a non-empty list, because of the size check above.
		MyLogUtil.e("【包序", "首包信息 ==>  PkgSize= " + pkgs.size() + ",  PkgLen= " + pkgs.get(0).length() +  ",  Pkgs[0]= " + pkgs.get(0));
		mBle.writeByUuid(bleDevice, Conversion.StrHexToBytes(pkgs.get(0)), SERVER, CHARACTERISTIC_WRITE, mBleWriteCallback_2);
	}

	/**
	 * A no-op BleCallback, so a caller overrides only the events it needs. It is an inner,
	 * non-static class, so creating one needs a BleHelper instance.
	 */
	public class SimpleBleCallback implements BleCallback{
		@Override
		public void onWriteSuccess(BleDevice device, BluetoothGattCharacteristic characteristic) {}

		@Override
		public void onWriteFailed(BleDevice device, int failedCode) {}

		@Override
		public void onFailed(BleDevice device, int failedCode) {}

		@Override
		public void onDescWriteSuccess(BleDevice device, BluetoothGattDescriptor descriptor) {}

		@Override
		public void onDescWriteFailed(BleDevice device, int failedCode) {}

		@Override
		public void onNotifySuccess(BleDevice device) {}

		@Override
		public void onNotifyCanceled(BleDevice device) {}

		@Override
		public void onReadSuccess(BleDevice device, BluetoothGattCharacteristic characteristic) {}

		@Override
		public void onReadFailed(BleDevice device, int failedCode) {}

		@Override
		public void onNotifyChanged(BleDevice device, BluetoothGattCharacteristic characteristic) {}
	}
	
	private BleWriteCallback<BleDevice> mBleWriteCallback_1;
	private int pkg_index_1 = 0;
	/** 发送 UUID 所有包 */
	public void WriteUUIDAllPkg(BleDevice bleDevice, List<String> pkgs) {
		if (pkgs.size()<=0) return;
		pkg_index_1 = 0;
		mBleWriteCallback_1 = new BleWriteCallback<BleDevice>() {
			@Override
			public void onWriteSuccess(BleDevice device, BluetoothGattCharacteristic characteristic) {
				String pkg = Conversion.Bytes2StrHex(characteristic.getValue());
				MyLogUtil.e(MyLogUtil.Bt,"Test === 1, onWriteSuccess() ================ Pkg_Size= " + pkgs.size() + ",  Data_" + (pkg_index_1+1) + " = " + pkg);
				// The pre-increment moves the index before the read; the success for the last
				// packet writes nothing more.
				if (pkg_index_1 < pkgs.size()-1) mBle.writeByUuid(bleDevice, Conversion.StrHexToBytes(pkgs.get(++pkg_index_1)), SERVER, CHARACTERISTIC_WRITE, mBleWriteCallback_1);
			}
			
			@Override
			public void onWriteFailed(BleDevice device, int failedCode) {
				MyLogUtil.e(MyLogUtil.Bt, "Test === 1, onWriteFailed() ================ Pkg_Size= " + pkgs.size() + ",  Data_" + (pkg_index_1+1) + " = " + pkgs.get(pkg_index_1));
			}
		};

		MyLogUtil.e("【包序", "首包信息 ==>  PkgSize= " + pkgs.size() + ",  PkgLen= " + pkgs.get(0).length() + ",  Pkgs[0]= " + pkgs.get(0));
		mBle.writeByUuid(bleDevice, Conversion.StrHexToBytes(pkgs.get(0)), SERVER, CHARACTERISTIC_WRITE, mBleWriteCallback_1);
	}

	/**
	 * Shared by every task of WriteUUIDAllPkg_New. When the current packet succeeds it moves to
	 * the next packet. After the last packet it clears mTaskInfo and removes the task from the
	 * queue, so the next tick picks up the following task.
	 */
	private BleWriteCallback<BleDevice> mBleWriteCallback = new BleWriteCallback<BleDevice>() {
		@Override
		public void onWriteSuccess(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
			// A success whose written value does not equal the bytes of the current packet is
			// ignored, so it cannot advance the index. The same applies to any success arriving
			// while no task is active.
			if (mTaskInfo == null || !Arrays.equals(characteristic.getValue(), Conversion.StrHexToBytes(mTaskInfo.getCurPkg()))) {
				return;
			}
			String pkg = Conversion.Bytes2StrHex(characteristic.getValue());
			int pkg_size = mTaskInfo.getPkgSize();
			int pkg_index = mTaskInfo.getIndex();
			MyLogUtil.e(MyLogUtil.Bt2, "Test === 1,  onWriteSuccess() ================ Pkg_Size= " + pkg_size + ",  Data_" + (pkg_index+1) + " = " + pkg);
			if (mTaskInfo.nextIndex()==false) {
				// 所有命令包已发送完毕，清空信息
				MyLogUtil.e(MyLogUtil.Bt2,"Test === 1,     命令包发送完毕 ================================================================================ " + mTaskInfo.toString());
				mTaskInfo = null;
				// The task being removed is the queue head that mTaskInfo was peeked from, so the
				// next tick peeks the following task.
				mTaskInfoQueue.poll();
			}
		}

		@Override
		public void onWriteFailed(BleDevice device, int failedCode) {
			// A failure does not advance anything; the next 50 ms tick writes the same current
			// packet again, and that rewrite acts as the retry.
			if (mTaskInfo == null) {
				return;
			}
			MyLogUtil.e(MyLogUtil.Bt2, "Test === 1,  onWriteFailed() ================ Pkg_Size= " + mTaskInfo.getPkgSize() + ",  Data_" + (mTaskInfo.getIndex()+1) + " = " + mTaskInfo.getCurPkg());
		}
	};
	/**
	 * The task whose packets are being sent, or null between tasks.
	 */
	private BleCmdPkgInfo mTaskInfo;
	/**
	 * Delay between auto-split entity packs; the handler loop below uses a literal 50 ms period of
	 * its own.
	 */
	private final int INTERVAL = 50;
	/**
	 * True while the handler loop is scheduled, so later calls only enqueue and do not start a
	 * second loop.
	 */
	private boolean IsInWritePkgs = false;
	/**
	 * The head is the task in progress: it is peeked into mTaskInfo and polled only when its last
	 * packet succeeds.
	 */
	private Queue<BleCmdPkgInfo> mTaskInfoQueue = new Queue<>();
	public void WriteUUIDAllPkg_New(BleDevice bleDevice, List<String> pkgs) {

			String QueueHeadInfo;
		    if (mTaskInfoQueue.peek()!=null) {
				QueueHeadInfo = mTaskInfoQueue.peek().toString ();
			}
		    else {
		    	QueueHeadInfo = " null";
            }

		MyLogUtil.e(MyLogUtil.Bt2,"Test === 0, WriteUUIDAllPkg() ================ Pkg_Size= " + pkgs.size() + ",  Queue_Info" + QueueHeadInfo);
		// An empty list is logged and then dropped without being queued.
		if (pkgs.size()<=0) return;
		// 添加 信息到队列
		mTaskInfoQueue.offer(new BleCmdPkgInfo(bleDevice, pkgs));
		// 已经在定时器中
		if (IsInWritePkgs) return;
		// 首次进来开始定时器
		IsInWritePkgs = true;
		// 在主线程中执行周期任务
		Handler handler = Globals.getHandler ();
		// Each tick takes the queue head if no task is active, writes its current packet and posts
		// itself again 50 ms later. With task A of 2 packets and B of 1: tick 1 writes A0, tick 2
		// writes A1, tick 3 takes B and writes B0 (each tick assuming the previous write
		// succeeded), and tick 4 finds the queue empty and stops. The next call then starts the
		// loop again.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 执行任务逻辑块 --------------------------------------------------------------------------
				if (mTaskInfo==null) {
					mTaskInfo = mTaskInfoQueue.peek();
				}
				// 有命令需要发送
				if (mTaskInfo!=null) {
					mBle.writeByUuid(mTaskInfo.getBleDev(), Conversion.StrHexToBytes(mTaskInfo.getCurPkg()), SERVER, CHARACTERISTIC_WRITE, mBleWriteCallback);
				}
				// 暂无命令需要发送
				else {
					// Clearing the flag ends the loop, so the next WriteUUIDAllPkg_New call starts
					// a new one.
					IsInWritePkgs = false;
				}
				// 周期执行本函数---------------------------------------------------------------------------
				if (IsInWritePkgs) {
					handler.postDelayed(this, 50);
				}
			}
		});
	}

	/**
	 * 设备不为空时写入数据
	*/
	public boolean WriteUUID(BleDevice mDeviceInfo, byte[] value) {
		// A null device returns false and nothing is written.
		if (mDeviceInfo == null) {
			return false;
		}
		Log.e("解绑设备", "WriteUUID: " + mDeviceInfo.toString());
		return writeChar (mDeviceInfo, value, SERVER, CHARACTERISTIC_WRITE);
	}

	/**
	 * A null characteristic, a characteristic with no service, or a null service returns false.
	 * Without a descriptor the characteristic is written; with one, the descriptor is written. The
	 * service and characteristic UUIDs come from the objects passed in.
	 */
	public boolean Write (BleDevice bleDevice, BluetoothGattService bluetoothGattService, BluetoothGattCharacteristic gattCharacteristic, BluetoothGattDescriptor gattClientConfig, byte[] Data) {
		if (gattCharacteristic == null || gattCharacteristic.getService() == null) {
			return false;
		}

		if (bluetoothGattService == null) {
			return false;
		}

		if (gattClientConfig == null) {
			return writeChar(bleDevice, Data, bluetoothGattService.getUuid(), gattCharacteristic.getUuid());
		}

		return writeDes(bleDevice, Data, bluetoothGattService.getUuid(), gattCharacteristic.getUuid(), gattClientConfig);
	}
	
	/**
	 * Targets the first device in the connected list and takes the service from the characteristic
	 * itself; with no connected devices it returns false.
	 */
	public boolean Write (BluetoothGattCharacteristic gattCharacteristic, BluetoothGattDescriptor gattClientConfig, byte[] data) {
		List<BleDevice> devList = Ble.getInstance ().getConnectedDevices ();
		if (devList.isEmpty ()) {
			return false;
		}
		BleDevice bleDevice = devList.get(0);
		return Write (bleDevice, gattCharacteristic.getService (), gattCharacteristic, gattClientConfig, data);
	}

	/**
	 * Returns whatever the library's writeByUuid returns; success or failure of the write comes
	 * later and is logged, then forwarded to mCallBack if one is set.
	 */
	public boolean writeChar (BleDevice mDeviceInfo, byte[] value, UUID serviceUuid, UUID characUuid) {
		Conversion.Bytes2StrHex(value);
		return Ble.getInstance().writeByUuid(mDeviceInfo, value, serviceUuid, characUuid, new BleWriteCallback<BleDevice>() {
			@Override
			public void onWriteSuccess(BleDevice device, BluetoothGattCharacteristic characteristic) {
				String uuidStr = Conversion.Bytes2StrHex(characteristic.getValue());
				MyLogUtil.e(MyLogUtil.Bt,"Test === 2, " + "onWriteSuccess() =====================================   Data= " + uuidStr);
				if (mCallBack != null) mCallBack.onWriteSuccess(device, characteristic);
			}

			@Override
			public void onWriteFailed(BleDevice device, int failedCode) {
				MyLogUtil.e(MyLogUtil.Bt,"Test === 2, " + "onWriteFailed() =============================================== code= "+ failedCode);
				MyLogUtil.e("cjf2","Test === 2, " + "onWriteFailed() =============================================== code= "+ failedCode);
				if (mCallBack != null) mCallBack.onWriteFailed(device, failedCode);
			}
		});
	}
	
	/**
	 * Writes the descriptor identified by clientDescriptor's UUID under the given service and
	 * characteristic; the result is forwarded to mCallBack if one is set.
	 */
	public boolean writeDes (BleDevice bleDevice, byte[] value, UUID serviceUuid, UUID characUuid, BluetoothGattDescriptor clientDescriptor) {
		return Ble.getInstance ().writeDesByUuid (bleDevice, value, serviceUuid, characUuid, clientDescriptor.getUuid (), new BleWriteDescCallback<BleDevice> () {
			@Override
			public void onDescWriteSuccess(BleDevice device, BluetoothGattDescriptor descriptor) {
				super.onDescWriteSuccess(device, descriptor);
				MyLogUtil.e(MyLogUtil.Bt,"Test === 2, " + "onDescWriteSuccess() ======================================================");
				if (mCallBack != null) mCallBack.onDescWriteSuccess(device, descriptor);
			}
			
			@Override
			public void onDescWriteFailed(BleDevice device, int failedCode) {
				super.onDescWriteFailed(device, failedCode);
				MyLogUtil.e(MyLogUtil.Bt,"Test === 2, " + "onDescWriteFailed() =============================================== code= "+ failedCode);
				if (mCallBack != null) mCallBack.onDescWriteFailed(device, failedCode);
			}
		});
	}

	/**
	 * enable turns notifications on the characteristic on or off; enabled, disabled and
	 * incoming-value events are forwarded to mCallBack if one is set.
	 */
	public void notifyByUuid (BleDevice device, final boolean enable, UUID serviceUuid, UUID characUuid) {
		Ble.getInstance ().enableNotifyByUuid (device, enable, serviceUuid, characUuid, new BleNotifyCallback<BleDevice> () {
			@Override
			public void onNotifySuccess(BleDevice device) {
				super.onNotifySuccess(device);
				if (mCallBack != null) mCallBack.onNotifySuccess(device);
			}

			@Override
			public void onNotifyCanceled(BleDevice device) {
				super.onNotifyCanceled(device);
				if (mCallBack != null) mCallBack.onNotifyCanceled(device);
			}

			@Override
			public void onChanged(BleDevice device, BluetoothGattCharacteristic characteristic) {
				if (mCallBack != null) mCallBack.onNotifyChanged(device, characteristic);
				String.format("value: %s%s", "(0x)", ByteUtils.bytes2HexStr(characteristic.getValue()));
			}
		});
	}

	/**
	 * With no UUIDs given, it reads the write characteristic of SERVER.
	 */
	public boolean readByUuid (BleDevice mDeviceInfo) {
		return readByUuid (mDeviceInfo, SERVER, CHARACTERISTIC_WRITE);
	}
	
	public boolean readByUuid (BleDevice mDeviceInfo, UUID serviceUuid, UUID characUuid) {
		return Ble.getInstance ().readByUuid (mDeviceInfo, serviceUuid, characUuid, new BleReadCallback<BleDevice> () {
			@Override
			public void onReadSuccess(BleDevice device, BluetoothGattCharacteristic characteristic) {
				super.onReadSuccess(device, characteristic);
				if (mCallBack != null) mCallBack.onReadSuccess(device, characteristic);
			}
			
			@Override
			public void onReadFailed(BleDevice device, int failedCode) {
				super.onReadFailed(device, failedCode);
				// A read failure is logged with the code and device address before being
				// forwarded.
				MyLogUtil.e(MyLogUtil.KEY, "=== 读取心跳失败, Code= " + failedCode + ", address= " + device.getBleAddress() );
				if (mCallBack != null) mCallBack.onReadFailed(device, failedCode);
			}
		});
	}
	
	/**
	 * Used by the callback variant of WriteUUIDAllPkg: one call per packet success with its index
	 * and the total count, one per failure, and onAllPkgWriteOver once the map of pending packets
	 * is empty after the last index.
	 */
	public interface IPkgWriteCallback {
		void onPkgWriteSuccess(BleDevice device, String cmd16, Object extra, int pkg_index, int max_pkg_cnt);
		void onPkgWriteFailed (BleDevice device, int failedCode, int pkg_index, int max_pkg_cnt);
		void onAllPkgWriteOver (BleDevice device, List<String> pkgs);
	}
	
	/**
	 * A static no-op implementation, so it can be created without a BleHelper and only the needed
	 * events overridden.
	 */
	public static class SimplePkgWriteCallback implements IPkgWriteCallback {
		@Override
		public void onPkgWriteSuccess(BleDevice device, String cmd16, Object extra, int pkg_index, int max_pkg_cnt) {}
		
		@Override
		public void onPkgWriteFailed(BleDevice device, int failedCode, int pkg_index, int max_pkg_cnt) {}
		
		@Override
		public void onAllPkgWriteOver(BleDevice device, List<String> pkgs) {}
	}

	/**
	 * The single listener for forwarded results; setting a new one replaces the old one, and null
	 * turns forwarding off.
	 */
	private BleCallback mCallBack = null;
	
	public void setBleCallBack (BleCallback callBack) {
		this.mCallBack = callBack;
	}

	/**
	 * Receives the results of writeChar, writeDes, notifyByUuid and readByUuid, which call it only
	 * when it is set.
	 */
	public interface BleCallback {

		void onWriteSuccess(BleDevice device, BluetoothGattCharacteristic characteristic);

		void onWriteFailed(BleDevice device, int failedCode);

		void onFailed(BleDevice device, int failedCode);

		void onDescWriteSuccess(BleDevice device, BluetoothGattDescriptor descriptor);

		void onDescWriteFailed(BleDevice device, int failedCode);

		void onNotifySuccess(BleDevice device);

		void onNotifyCanceled(BleDevice device);

		void onReadSuccess(BleDevice device, BluetoothGattCharacteristic characteristic);

		void onReadFailed(BleDevice device, int failedCode);

		void onNotifyChanged(BleDevice device, BluetoothGattCharacteristic characteristic);
	}
}
