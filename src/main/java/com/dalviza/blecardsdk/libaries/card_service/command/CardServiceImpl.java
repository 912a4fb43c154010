/*
 * Offers a blocking, one-at-a-time API over a Bluetooth LE card device. Each public operation
 * refuses to start while another is in progress. Otherwise it schedules a task on the
 * ActionScheduler and blocks the caller on a SyncLatch until the task counts the latch down or the
 * wait ends. The task writes its result into a ServiceStatus, and an ActionException from the wait
 * is copied into that same status. The shared static SDKConfig.lastErrorCode holds the connected
 * device type: both connect methods may refine it from 3 to 4 through applyDeviceType, and several
 * operations check it before running, so a connect normally has to come first.
 */
package com.dalviza.blecardsdk.libaries.card_service.command;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalviza.blecardsdk.libaries.ErrorCodes;
import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;
import com.dalviza.blecardsdk.libaries.ble.callback.BleConnectCallback;
import com.dalviza.blecardsdk.libaries.ble.data.ScanResult;
import com.dalviza.blecardsdk.libaries.ble.exception.BleException;
import com.dalviza.blecardsdk.libaries.card_service.bean.CardConsumeRecord;
import com.dalviza.blecardsdk.libaries.card_service.bean.CardInformation;
import com.dalviza.blecardsdk.libaries.card_service.bean.CardOwner;
import com.dalviza.blecardsdk.libaries.card_service.bean.CardTransactionRecord;
import com.dalviza.blecardsdk.libaries.card_service.task.ReadCardInfoCommand;
import com.dalviza.blecardsdk.libaries.card_service.task.ReadRecordsTask;
import com.dalviza.blecardsdk.libaries.card_service.task.RawCardCommand;
import com.dalviza.blecardsdk.libaries.card_service.task.ReadRecordListCommand;
import com.dalviza.blecardsdk.libaries.card_service.task.ReadHolderInfoCommand;
import com.dalviza.blecardsdk.libaries.card_service.task.ChargeInitTask;
import com.dalviza.blecardsdk.libaries.card_service.task.WriteCardTask;
import com.dalviza.blecardsdk.libaries.card_service.task.EsamResetTask;
import com.dalviza.blecardsdk.libaries.card_service.task.EsamCommandTask;
import com.dalviza.blecardsdk.libaries.card_service.task.DeviceInfoTask;
import com.dalviza.blecardsdk.libaries.card_service.task.CardResetTask;
import com.dalviza.blecardsdk.libaries.card_service.task.MultiCardCommandTask;
import com.dalviza.blecardsdk.libaries.card_service.task.CalcActivationTask;
import com.dalviza.blecardsdk.libaries.card_service.task.CheckAuthReportTask;
import com.dalviza.blecardsdk.libaries.card_service.task.GetSnAndRandomTask;
import com.dalviza.blecardsdk.libaries.card_service.task.SeChannelTask;
import com.dalviza.blecardsdk.libaries.card_service.task.DeviceAuthServerTask;
import com.dalviza.blecardsdk.libaries.card_service.task.ObuInfoTask;
import com.dalviza.blecardsdk.libaries.card_service.task.ObuInfoBlinkTask;
import com.dalviza.blecardsdk.libaries.card_service.task.BollardStatusTask;
import com.dalviza.blecardsdk.libaries.card_service.task.AntiTamperUpdateTask;
import com.dalviza.blecardsdk.libaries.card_service.task.DeviceTypeCcTask;
import com.dalviza.blecardsdk.libaries.card_service.task.InitA2Task;
import com.dalviza.blecardsdk.libaries.command_mode.base.ActionScheduler;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.ActionException;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.BleDeviceInfo;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandStack;
import com.dalviza.blecardsdk.libaries.sdk_config.SDKConfig;

import etc.obu.service.OnBleConnectedChanged;
import etc.obu.service.ServiceStatus;

import java.util.List;

/**
 * Owns one BleManager and one BaseCardService built over it. Each task receives the current
 * callback field when its runnable executes, so replacing it with setCallback affects only
 * operations that run afterwards.
 */
public class CardServiceImpl implements TicketStore {
	/**
	 * Guards against overlapping operations. It is set before a task is scheduled and cleared in
	 * each operation's outer finally. A call that arrives while another operation waits gets
	 * tipWait() instead of being queued.
	 */
	private volatile boolean busy;
	private BleManager bleManager;
	private BaseCardService callback;
	/**
	 * Name prefixes handed to connectByNamePrefix by connectAndDetectType; connectDevice and
	 * connectByAddress do not use them.
	 */
	private final String[] deviceNamePrefixes = new String[] { "sd", "juli",
			"bd", "jl", "jlgd" };
	/**
	 * Bound to the main looper so that disconnect notifications reach connectListener on the UI
	 * thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Read from BLE callbacks on other threads, hence volatile; it may stay null, and each use
	 * checks for that.
	 */
	private volatile OnBleConnectedChanged connectListener;

	/**
	 * Runs the runnable inline when already on the main thread and posts it otherwise, so the
	 * listener always runs on the main thread and never runs twice.
	 */
	private void runOnMainThread(Runnable r) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(r);
		} else {
			r.run();
		}
	}

	private final Context context;

	/**
	 * The BleManager receives this instance as well as the context, and the default
	 * BaseCardService wraps that same manager; busy starts false, so the first operation can
	 * proceed.
	 */
	public CardServiceImpl(Context context1) {
		this.context = context1;
		bleManager = new BleManager(this, context1);
		setCallback(new BaseCardService(bleManager));
		busy = false;
	}

	public void setCallback(BaseCardService callback1) {
		this.callback = callback1;
	}

	/**
	 * The name argument is ignored; only the address selects the device. Android's getRemoteDevice
	 * throws IllegalArgumentException when the address is not in the standard colon-separated
	 * form.
	 */
	public ServiceStatus connectByAddress(String name, String address) {
		final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
				.getRemoteDevice(address);
		return connectDevice(device);
	}

	/**
	 * Connects and reports the device version in the returned status. Success means code 0 with
	 * serviceInfo set to a version "01" to "05". Any other version gives code -1. A connect error
	 * or disconnect gives the CONNECT_FAILED code, with its text plus the exception's text. After
	 * the wait, a device whose type is 3 is re-queried through applyDeviceType.
	 */
	public ServiceStatus connectDevice(BluetoothDevice device) {
		ServiceStatus status = new ServiceStatus();
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			// Drops any existing link first, so the new connect starts from a disconnected
			// manager.
			disconnect();
			// Allows 15000 ms for the whole connect, including service discovery and the version
			// report.
			SyncLatch syncLatch = new SyncLatch(1, 15000L);
			final BluetoothDevice finalDevice = device;
			final ServiceStatus finalStatus = status;
			final SyncLatch finalSyncLatch = syncLatch;
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					bleManager
							.connect(new ScanResult(finalDevice),
									new BleConnectCallback() {
										// Only this callback, the error callback and the
										// disconnect callback release the latch. For example,
										// version "03" gives code 0 and info "03", while "06"
										// gives code -1 and info "06".
										@Override
										public void onDeviceVersion(
												String deviceVersion) {
											switch (deviceVersion) {
											case "01":
											case "02":
											case "03":
											case "04":
											case "05":
												finalStatus.setServiceCode(0);
												break;
											default:
												finalStatus.setServiceCode(-1);
											}
											finalStatus
													.setServiceInfo(deviceVersion);
											Logger.info(this, "新老设备标识："
													+ deviceVersion);
											finalSyncLatch.countDown();
										}
										@Override
										public void onConnectError(
												BleException paramBleException) {
											finalStatus
													.setServiceCode(ErrorCodes.CONNECT_FAILED.first
															.intValue());
											finalStatus
													.setServiceInfo(ErrorCodes.CONNECT_FAILED.second
															+ paramBleException
																	.toString());
											finalSyncLatch.countDown();
										}
										// Records success but deliberately leaves the latch alone:
										// the caller keeps waiting until onDeviceVersion or a
										// failure callback arrives.
										@Override
										public void onConnectSuccess(
												BluetoothGatt paramBluetoothGatt,
												int paramInt) {
											finalStatus.setServiceCode(0);
											finalStatus.setMessage("蓝牙连接成功");
											Logger.info(this,
													"设备已经连接成功，正在寻找服务。。。");
										}
										// Marks the connect as failed, tells the registered
										// listener on the main thread, then releases the waiting
										// caller.
										@Override
										public void onDisConnected(
												BluetoothGatt paramBluetoothGatt,
												int paramInt,
												BleException paramBleException) {
											finalStatus
													.setServiceCode(ErrorCodes.CONNECT_FAILED.first
															.intValue());
											finalStatus
													.setServiceInfo(ErrorCodes.CONNECT_FAILED.second
															+ paramBleException
																	.toString());

											runOnMainThread(new Runnable() {
												@Override
												public void run() {
													if (connectListener != null) {
														connectListener
																.onDisConnected();
													}
												}
											});
											finalSyncLatch.countDown();
										}
									});
				}
			});
			// If the wait throws, the exception's properties overwrite whatever the callbacks had
			// written into status.
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			}
			status.print();
			// The flag is computed on both the normal and the interrupted path, so the finally
			// block can run applyDeviceType even when the sleep is interrupted; in that case
			// status is returned straight afterwards.
			boolean isAutoCorrect = false;
			try {
				// Pauses 800 ms after the connect outcome, then reads the shared device type; only
				// code 0 combined with type 3 triggers the extra type query.
				Thread.sleep(800L);
				isAutoCorrect = status.getServiceCode() == 0
						&& SDKConfig.lastErrorCode == 3;
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				isAutoCorrect = status.getServiceCode() == 0
						&& SDKConfig.lastErrorCode == 3;
				return status;
			} finally {
				if (isAutoCorrect) {
					applyDeviceType(status);
				}
			}
			return status;
		} finally {
			busy = false;
		}
	}

	/**
	 * Does not check busy and always reports code 0, whatever state the manager was in.
	 */
	public ServiceStatus disconnect() {
		bleManager.disconnect();
		return new ServiceStatus(0, "断开蓝牙成功");
	}

	/**
	 * Converts seconds to milliseconds for the manager; for example, 5 becomes 5000.
	 */
	public void setBleTimeout(int seconds) {
		bleManager.setTimeout(seconds * 1000);
	}

	/**
	 * Follows the pattern shared by most operations below: check busy, clear the CommandStack,
	 * schedule the task, then wait on a latch built without an explicit timeout. Because the
	 * return sits inside finally, status is returned whatever await throws.
	 */
	public ServiceStatus executeCardRequest(final CardInformation cardInfo) {
		ServiceStatus status = new ServiceStatus();
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			SyncLatch syncLatch = new SyncLatch(1);
			final ServiceStatus finalStatus = status;
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new ReadCardInfoCommand(syncLatch, callback, cardInfo,
							finalStatus).execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				status.print();
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * The PIN must have an even number of characters, so "1234" passes and "123" returns -1. This
	 * check runs before the busy check, so a rejected call never touches busy.
	 */
	public ServiceStatus verifyPinAndExecute(final String tradeNo,
			final String cardNo, final int keyIndex, final String keyVersion,
			final String pin, final String cardBalance,
			final String terminalNo) {
		final ServiceStatus status = new ServiceStatus();
		if (pin.length() % 2 != 0) {
			status.setServiceCode(-1);
			status.setServiceInfo("PIN长度必须是双数");
			return status;
		}
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			final SyncLatch syncLatch = new SyncLatch(1);
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new ChargeInitTask(syncLatch, callback, tradeNo, cardNo,
							keyIndex, keyVersion, pin, cardBalance, terminalNo,
							status).execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				status.print();
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * Hands the cardInfo string to WriteCardTask and returns the status that task fills in.
	 */
	public ServiceStatus queryCard(final String cardInfo) {
		ServiceStatus status = new ServiceStatus();
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			final SyncLatch syncLatch = new SyncLatch(1);
			final ServiceStatus finalStatus = status;
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new WriteCardTask(syncLatch, callback, cardInfo,
							finalStatus).execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				status.print();
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * Rejects a passWd of odd length and a maxRecords below 1 before checking busy. The wait time
	 * is then scaled to the record count according to the device type.
	 */
	public ServiceStatus submitTransactions(final String passWd,
			final int maxRecords, final List<CardTransactionRecord> records) {
		final ServiceStatus status = new ServiceStatus();
		if (passWd.length() % 2 != 0) {
			status.setServiceCode(-1);
			status.setServiceInfo("PIN长度必须是双数");
			return status;
		}
		if (maxRecords <= 0) {
			status.setServiceCode(-1);
			status.setServiceInfo("交易记录最小不能少于1条");
			return status;
		}
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			float m = 0;
			int timeout = 0;
			float height = 0;
			// Sets the seconds allowed per 50 records: 20 for type 1, 15 for types 2 and 3, and 10
			// for types 4 and 5. Any other value, including an unset type, returns -1 without
			// scheduling anything, and the outer finally still clears busy.
			if (SDKConfig.lastErrorCode == 1) {
				m = maxRecords / 50f;
				height = 20.0f;
			} else if (SDKConfig.lastErrorCode == 2) {
				m = maxRecords / 50f;
				height = 15.0f;
			} else if (SDKConfig.lastErrorCode == 3) {
				m = maxRecords / 50f;
				height = 15.0f;
			} else if (SDKConfig.lastErrorCode == 5) {
				m = maxRecords / 50f;
				height = 10.0f;
			} else if (SDKConfig.lastErrorCode == 4) {
				m = maxRecords / 50f;
				height = 10.0f;
			} else {
				status.setServiceCode(-1);
				status.setServiceInfo("设备类型不符或已经断开连接，请尝试重新连接");
				return status;
			}
			// timeout = maxRecords / 50 × height × 1000 + 5000 ms. For example, 100 records on
			// type 2 give 2 × 15 × 1000 + 5000 = 35000 ms, and 10 records on type 4 give 0.2 × 10
			// × 1000 + 5000 = 7000 ms. The int cast drops any fraction.
			timeout = (int) (m * height * 1000f + 5000f);
			Logger.debug(this, "交易记录--超时时间-->>>> " + timeout + "ms");
			final SyncLatch syncLatch = new SyncLatch(1, timeout);
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new ReadRecordsTask(syncLatch, callback, passWd,
							maxRecords, records, status).execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				status.print();
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * Only maxRecords is validated, and a value of 0 or less returns -1. The records list is
	 * passed to ReadRecordListCommand unchecked.
	 */
	public ServiceStatus submitConsumeRecords(final int maxRecords,
			final List<CardConsumeRecord> records) {
		final ServiceStatus status = new ServiceStatus();
		if (maxRecords <= 0) {
			status.setServiceCode(-1);
			status.setServiceInfo("消费信息最小不能少于1条");
			return status;
		}
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			final SyncLatch syncLatch = new SyncLatch(1);
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new ReadRecordListCommand(syncLatch, callback, maxRecords,
							records, status).execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				status.print();
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * Applies the same even-length passWd rule as verifyPinAndExecute before handing passWd and
	 * ownerInfo to ReadHolderInfoCommand.
	 */
	public ServiceStatus executeOperation(final String passWd,
			final CardOwner ownerInfo) {
		ServiceStatus status = new ServiceStatus();
		if (passWd.length() % 2 != 0) {
			status.setServiceCode(-1);
			status.setServiceInfo("PIN长度必须是双数");
			return status;
		}
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			final SyncLatch syncLatch = new SyncLatch(1);
			final ServiceStatus finalStatus = status;
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new ReadHolderInfoCommand(syncLatch, callback, passWd,
							ownerInfo, finalStatus).execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				status.print();
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * Hands useMF, level, the command bytes, commandLen and the resp array to MultiCardCommandTask
	 * as given; none of them is checked here.
	 */
	public ServiceStatus sendApdu(final boolean useMF, final byte level,
			final byte[] commandData, final int commandLen, final byte[] resp) {
		ServiceStatus status = new ServiceStatus();
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			final SyncLatch syncLatch = new SyncLatch(1);
			final ServiceStatus finalStatus = status;
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new MultiCardCommandTask(syncLatch, callback, useMF, level,
							commandData, commandLen, resp, finalStatus).execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				status.print();
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * Returns only the serviceInfo text, so the caller cannot see the status code. When busy, it
	 * returns whatever text tipWait() put into the status.
	 */
	public String queryCommandInfo(final String commandInfo) {
		ServiceStatus status = new ServiceStatus();
		if (busy) {
			status.tipWait();
			return status.getServiceInfo();
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			final SyncLatch syncLatch = new SyncLatch(1);
			final ServiceStatus finalStatus = status;
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new RawCardCommand(syncLatch, callback, commandInfo,
							finalStatus).execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				status.print();
				return status.getServiceInfo();
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * Runs the same DeviceInfoTask as queryDeviceStatus, but its latch allows only 500 ms, which
	 * suits quick repeated polling.
	 */
	public ServiceStatus pollStatus() {
		ServiceStatus status = new ServiceStatus();
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			SyncLatch syncLatch = new SyncLatch(1, 500L);
			final ServiceStatus finalStatus = status;

			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new DeviceInfoTask(syncLatch, callback, finalStatus).execute();

				}
			});

			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				status.print();
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * Runs DeviceInfoTask on a latch that uses the SyncLatch default wait instead of the 500 ms
	 * used by pollStatus.
	 */
	public ServiceStatus queryDeviceStatus() {
		ServiceStatus status = new ServiceStatus();
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			final SyncLatch syncLatch = new SyncLatch(1);
			final ServiceStatus finalStatus = status;

			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new DeviceInfoTask(syncLatch, callback, finalStatus).execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				status.print();
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * Schedules CardResetTask under the shared busy and latch pattern.
	 */
	public ServiceStatus resetCard() {
		ServiceStatus status = new ServiceStatus();
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			final SyncLatch syncLatch = new SyncLatch(1);
			final ServiceStatus finalStatus = status;
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new CardResetTask(syncLatch, callback, finalStatus).execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				status.print();
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * Identical to connectDevice except that the device is found by matching names against
	 * deviceNamePrefixes, not by a given BluetoothDevice. The version mapping, the 15000 ms wait,
	 * the 800 ms pause and the follow-up for type 3 are the same.
	 */
	public ServiceStatus connectAndDetectType() {
		ServiceStatus status = new ServiceStatus();
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			disconnect();
			SyncLatch syncLatch = new SyncLatch(1, 15000L);
			final ServiceStatus finalStatus = status;
			final SyncLatch finalSyncLatch = syncLatch;
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					bleManager.connectByNamePrefix(deviceNamePrefixes,
							new BleConnectCallback() {
								// As in connectDevice, versions "01" to "05" give code 0 and any
								// other version gives -1; serviceInfo always carries the raw
								// version string.
								@Override
								public void onDeviceVersion(
										String deviceVersion) {
									switch (deviceVersion) {
									case "01":
									case "02":
									case "03":
									case "04":
									case "05":
										finalStatus.setServiceCode(0);
										break;
									default:
										finalStatus.setServiceCode(-1);
									}
									finalStatus.setServiceInfo(deviceVersion);
									Logger.info(this, "新老设备标识：" + deviceVersion);
									finalSyncLatch.countDown();
								}
								@Override
								public void onConnectError(
										BleException paramBleException) {
									finalStatus
											.setServiceCode(ErrorCodes.CONNECT_FAILED.first.intValue());
									finalStatus.setServiceInfo(ErrorCodes.CONNECT_FAILED.second
											+ paramBleException.toString());
									finalSyncLatch.countDown();
								}
								@Override
								public void onConnectSuccess(
										BluetoothGatt paramBluetoothGatt,
										int paramInt) {
									finalStatus.setServiceCode(0);
									finalStatus.setMessage("蓝牙连接成功");
									Logger.info(this, "设备已经连接成功，正在寻找服务。。。");
								}
								// Fails the connect, notifies any listener on the main thread and
								// releases the caller.
								@Override
								public void onDisConnected(
										BluetoothGatt paramBluetoothGatt,
										int paramInt,
										BleException paramBleException) {
									finalStatus
											.setServiceCode(ErrorCodes.CONNECT_FAILED.first.intValue());
									finalStatus.setServiceInfo(ErrorCodes.CONNECT_FAILED.second
											+ paramBleException.toString());

									runOnMainThread(new Runnable() {
										@Override
										public void run() {
											if (connectListener != null) {
												connectListener
														.onDisConnected();
											}
										}
									});
									finalSyncLatch.countDown();
								}
							});
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			}
			status.print();
			// The flag is set on both paths so that a type-3 device gets applyDeviceType even
			// after an interrupted sleep.
			boolean isAutoCorrect = false;
			try {
				Thread.sleep(800L);
				isAutoCorrect = status.getServiceCode() == 0
						&& SDKConfig.lastErrorCode == 3;
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				isAutoCorrect = status.getServiceCode() == 0
						&& SDKConfig.lastErrorCode == 3;
				return status;
			} finally {
				if (isAutoCorrect) {
					applyDeviceType(status);
				}
			}
			return status;
		} finally {
			busy = false;
		}
	}

	/**
	 * Delegates to the manager without touching busy, so it can be called while another operation
	 * is waiting.
	 */
	public boolean isConnected() {
		return bleManager.isConnected();
	}

	/**
	 * Types 1, 2 and 3 are rejected before the busy check. Any other value, including 4, 5 and an
	 * unset type, proceeds to EsamResetTask. Unlike most operations, this one returns its status
	 * without calling status.print().
	 */
	public ServiceStatus checkDeviceType() {
		ServiceStatus status = new ServiceStatus();
		Logger.logWithTag("CardBleSDK", "设备类型 " + SDKConfig.lastErrorCode);
		if (SDKConfig.lastErrorCode == 1) {
			status.setServiceCode(-1);
			status.setServiceInfo("设备不支持此功能");
			return status;
		} else if (SDKConfig.lastErrorCode == 2) {
			status.setServiceCode(-1);
			status.setServiceInfo("设备不支持此功能");
			return status;
		} else if (SDKConfig.lastErrorCode == 3) {
			status.setServiceCode(-1);
			status.setServiceInfo("设备不支持此功能");
			return status;
		}
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			final SyncLatch syncLatch = new SyncLatch(1);
			final ServiceStatus finalStatus = status;
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new EsamResetTask(syncLatch, callback, finalStatus).execute();

				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * The instruction must be non-empty and of even length. For example, "00A4" passes, while
	 * "00A" and "" return -1. The device-type gate for types 1, 2 and 3 runs first.
	 */
	public ServiceStatus sendInstruction(final String instruction) {
		ServiceStatus status = new ServiceStatus();
		if (SDKConfig.lastErrorCode == 1) {
			status.setServiceCode(-1);
			status.setServiceInfo("设备不支持此功能");
			return status;
		} else if (SDKConfig.lastErrorCode == 2) {
			status.setServiceCode(-1);
			status.setServiceInfo("设备不支持此功能");
			return status;
		} else if (SDKConfig.lastErrorCode == 3) {
			status.setServiceCode(-1);
			status.setServiceInfo("设备不支持此功能");
			return status;
		}
		if (TextUtils.isEmpty(instruction) || (instruction.length() % 2 != 0)) {
			status.setServiceCode(-1);
			status.setServiceInfo("请输入正确的指令：指令为空或不是2的整数倍");
			return status;
		}
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			final SyncLatch syncLatch = new SyncLatch(1);
			final ServiceStatus finalStatus = status;
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new EsamCommandTask(syncLatch, callback, instruction,
							finalStatus).execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * May be set or cleared with null at any time; the disconnect callbacks read the field only
	 * when their main-thread runnable executes.
	 */
	public void setConnectListener(OnBleConnectedChanged listener) {
		this.connectListener = listener;
	}

	/**
	 * Runs only when the type is exactly 4. plainData must be exactly 16 characters and cipherData
	 * exactly 8; for example, a 16-character plainData paired with a 6-character cipherData
	 * returns -1.
	 */
	public ServiceStatus encryptText(final String plainData,
			final String cipherData) {
		ServiceStatus status = new ServiceStatus();
		if (SDKConfig.lastErrorCode != 4) {
			status.setServiceCode(-1);
			status.setServiceInfo("只有齐鲁新设备支持此功能");
			return status;
		}
		if (TextUtils.isEmpty(plainData) || TextUtils.isEmpty(cipherData)
				|| plainData.length() != 16 || cipherData.length() != 8) {
			status.setServiceCode(-1);
			status.setServiceInfo("请输入正确的明文和密文");
			return status;
		}
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			final SyncLatch syncLatch = new SyncLatch(1);
			final ServiceStatus finalStatus = status;
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new DeviceAuthServerTask(syncLatch, callback, plainData,
							cipherData, finalStatus).execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * Restricted to type 4; any other type returns -1 before busy is checked.
	 */
	public ServiceStatus readDeviceInfo() {
		ServiceStatus status = new ServiceStatus();
		if (SDKConfig.lastErrorCode != 4) {
			status.setServiceCode(-1);
			status.setServiceInfo("只有齐鲁新设备支持此功能");
			return status;
		}
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			final SyncLatch syncLatch = new SyncLatch(1);
			final ServiceStatus finalStatus = status;
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new ObuInfoTask(syncLatch, callback, finalStatus).execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * Restricted to type 4. blinkNumber and blinkTime are passed to ObuInfoBlinkTask without range
	 * checks.
	 */
	public ServiceStatus setParameter(final int blinkNumber,
			final int blinkTime) {
		ServiceStatus status = new ServiceStatus();
		if (SDKConfig.lastErrorCode != 4) {
			status.setServiceCode(-1);
			status.setServiceInfo("只有齐鲁新设备支持此功能");
			return status;
		}
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			final SyncLatch syncLatch = new SyncLatch(1);
			final ServiceStatus finalStatus = status;
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new ObuInfoBlinkTask(syncLatch, callback, finalStatus,
							blinkNumber, blinkTime).execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * Restricted to type 4; schedules BollardStatusTask.
	 */
	public ServiceStatus resetDevice() {
		ServiceStatus status = new ServiceStatus();
		if (SDKConfig.lastErrorCode != 4) {
			status.setServiceCode(-1);
			status.setServiceInfo("只有齐鲁新设备支持此功能");
			return status;
		}
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			final SyncLatch syncLatch = new SyncLatch(1);
			final ServiceStatus finalStatus = status;
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new BollardStatusTask(syncLatch, callback, finalStatus)
							.execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * Restricted to type 4. value is passed to AntiTamperUpdateTask unchecked.
	 */
	public ServiceStatus updateFirmware(final int value) {
		ServiceStatus status = new ServiceStatus();
		if (SDKConfig.lastErrorCode != 4) {
			status.setServiceCode(-1);
			status.setServiceInfo("只有齐鲁新设备支持此功能");
			return status;
		}
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			final SyncLatch syncLatch = new SyncLatch(1);
			final ServiceStatus finalStatus = status;
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new AntiTamperUpdateTask(syncLatch, callback, finalStatus,
							value).execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * Performs no input validation and no device-type check; the string goes straight to
	 * SeChannelTask.
	 */
	public ServiceStatus writeData(final String writting) {
		ServiceStatus status = new ServiceStatus();
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			final SyncLatch syncLatch = new SyncLatch(1);
			final ServiceStatus finalStatus = status;
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new SeChannelTask(syncLatch, callback, writting,
							finalStatus).execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				status.print();
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * Performs no device-type check; GetSnAndRandomTask fills the status, which is returned
	 * without being printed.
	 */
	public ServiceStatus readSecurityInfo() {
		ServiceStatus status = new ServiceStatus();
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			final SyncLatch syncLatch = new SyncLatch(1);
			final ServiceStatus finalStatus = status;
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new GetSnAndRandomTask(syncLatch, callback, finalStatus)
							.execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * Passes the stored Context to CheckAuthReportTask along with passWd and ticketNo; neither
	 * string is checked here.
	 */
	public ServiceStatus payTransaction(final String passWd,
			final String ticketNo) {
		ServiceStatus status = new ServiceStatus();
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			final SyncLatch syncLatch = new SyncLatch(1);
			final ServiceStatus finalStatus = status;
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new CheckAuthReportTask(syncLatch, callback, passWd,
							ticketNo, getContext(), finalStatus).execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				status.print();
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * writting and ifDealTime must be non-empty, or code -3 is returned; this is the one operation
	 * that uses -3 for bad input. symBol is not checked and may be empty or null.
	 */
	public ServiceStatus initTransaction(final String writting,
			final String ifDealTime, final String symBol) {
		ServiceStatus status = new ServiceStatus();
		if (TextUtils.isEmpty(writting) || TextUtils.isEmpty(ifDealTime)) {
			status.setServiceCode(-3);
			status.setServiceInfo("传入传入的参数为空");
			return status;
		}
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			final SyncLatch syncLatch = new SyncLatch(1);
			final ServiceStatus finalStatus = status;
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new CalcActivationTask(syncLatch, callback, writting,
							ifDealTime, symBol, getContext(), finalStatus)
							.execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				status.print();
				return status;
			}
		} finally {
			busy = false;
		}
	}

	/**
	 * Delegates straight to the manager, with no busy check.
	 */
	@Override
	public ScanResult getScanResult() {
		return this.bleManager.getScanResult();
	}

	@Override
	public BleDeviceInfo getDeviceInfo() {
		return bleManager.getDeviceInfo();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Forwards the settings to the manager unchanged and without a busy check, so it can run while
	 * another operation is in flight.
	 */
	public void configureBle(int action, String[] serviceUuids,
			int[] mtuConfigs) {
		this.bleManager.configure(action, serviceUuids, mtuConfigs);
	}

	/**
	 * Schedules InitA2Task under the shared busy and latch pattern.
	 */
	public ServiceStatus readLog() {
		ServiceStatus status = new ServiceStatus();
		if (busy) {
			status.tipWait();
			return status;
		}
		try {
			busy = true;
			CommandStack.getInstance().clear();
			final SyncLatch syncLatch = new SyncLatch(1);
			final ServiceStatus finalStatus = status;
			ActionScheduler.getInstance().execute(new Runnable() {
				public void run() {
					new InitA2Task(syncLatch, callback, finalStatus).execute();
				}
			});
			try {
				syncLatch.await();
			} catch (ActionException e) {
				e.printStackTrace();
				e.copyProperty(status);
			} finally {
				status.print();
				return status;
			}
		} finally {
			busy = false;
		}
	}

	// Queries the device and sets the device type to 4 (new) or 3 (old)
	// depending on whether the reply has content after its first 6 characters.
	private void applyDeviceType(final ServiceStatus status) {
		Runnable target;
		// Runs inside a connect call, while busy is still set, so it has no busy check of its own.
		// Its latch allows 1000 ms.
		CommandStack.getInstance().clear();
		SyncLatch syncLatch = new SyncLatch(1, 1000L);
		target = new Runnable() {
			@Override
			public void run() {
				new DeviceTypeCcTask(syncLatch, callback, status).execute();
			}
		};
		ActionScheduler.getInstance().execute(target);
		try {
			syncLatch.await();
		} catch (ActionException e) {
			e.printStackTrace();
			e.copyProperty(status);
		} finally {
			// The status passed in holds the connect result. DeviceTypeCcTask, or a caught
			// exception, overwrites it, so the caller of connect sees the outcome of this query.
			if (status.getServiceCode() == 0) {
				String tempDeviceType = status.getServiceInfo();
				Logger.debug(this, "--->" + tempDeviceType + ",len = "
						+ tempDeviceType.length());
				// Replies of six characters or fewer leave the type and the status unchanged. For
				// example, "ABCDEF12" leaves "12", giving type 4 and info "04", while "ABCDEF "
				// leaves " ", giving type 3 and info "03". Two trailing spaces count as content.
				if (tempDeviceType.length() > 6) {
					tempDeviceType = tempDeviceType.substring(6);
					Logger.log("字符 =" + tempDeviceType + "----");
					if (!(TextUtils.isEmpty(tempDeviceType) || " "
							.equalsIgnoreCase(tempDeviceType))) {
						Logger.log("&&齐鲁新设备");
						SDKConfig.lastErrorCode = 4;
						status.setServiceInfo("04");
					} else {
						Logger.log("&&齐鲁旧设备");
						SDKConfig.lastErrorCode = 3;
						status.setServiceInfo("03");
					}
				}
			}
		}
	}

	/**
	 * Hands BaseCardService.process an empty first argument, a fixed string and null, without the
	 * busy guard or any latch.
	 */
	public void runSelfTest() {
		callback.process("", "11345678901234567890123456789011", null);
	}
}
