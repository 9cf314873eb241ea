/*
 * Stands in for a MIDI-OUT device on machines without sound hardware. It offers one device,
 * "Console MIDI Out", with receivers and no transmitter, so it appears in the editor's MIDI dialog;
 * every program change and note it receives is written to standard output, e.g.
 * "midi ch0 program 1", "midi ch0 on 60", "midi ch0 off 60". Other messages are ignored.
 */
package o3;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;

public class StubMidiProvider extends MidiDeviceProvider {
  static final MidiDevice.Info INFO = new MidiDevice.Info("Console MIDI Out", "o3",
      "prints MIDI messages to standard output", "1.0") {};
  static final ConsoleDevice DEVICE = new ConsoleDevice();

  public MidiDevice.Info[] getDeviceInfo() {
    return new MidiDevice.Info[]{INFO};
  }

  public MidiDevice getDevice(MidiDevice.Info info) {
    if (info != INFO) throw new IllegalArgumentException("no such device: " + info);
    return DEVICE;
  }

  static class ConsoleDevice implements MidiDevice {
    boolean open;
    final List<Receiver> receivers = new ArrayList<Receiver>();

    public MidiDevice.Info getDeviceInfo() { return INFO; }
    public void open() { open = true; }
    public void close() {
      for (Receiver r : getReceivers()) r.close();
      open = false;
    }
    public boolean isOpen() { return open; }
    public long getMicrosecondPosition() { return -1; }
    public int getMaxReceivers() { return -1; }
    public int getMaxTransmitters() { return 0; }

    public synchronized Receiver getReceiver() {
      Receiver r = new ConsoleReceiver(this);
      receivers.add(r);
      return r;
    }

    public synchronized List<Receiver> getReceivers() {
      return new ArrayList<Receiver>(receivers);
    }

    public Transmitter getTransmitter() throws MidiUnavailableException {
      throw new MidiUnavailableException("Console MIDI Out has no transmitter");
    }

    public List<Transmitter> getTransmitters() {
      return new ArrayList<Transmitter>();
    }
  }

  static class ConsoleReceiver implements Receiver {
    final ConsoleDevice dev;

    ConsoleReceiver(ConsoleDevice d) { dev = d; }

    public void send(MidiMessage msg, long timeStamp) {
      if (!(msg instanceof ShortMessage)) return;
      ShortMessage m = (ShortMessage)msg;
      String ch = "midi ch" + m.getChannel();
      switch (m.getCommand()) {
        case ShortMessage.PROGRAM_CHANGE:
          System.out.println(ch + " program " + m.getData1());
          break;
        case ShortMessage.NOTE_ON:
          System.out.println(ch + (m.getData2() > 0 ? " on " : " off ") + m.getData1());
          break;
        case ShortMessage.NOTE_OFF:
          System.out.println(ch + " off " + m.getData1());
          break;
        default:
      }
    }

    public void close() {
      synchronized (dev) { dev.receivers.remove(this); }
    }
  }
}
