#!/usr/bin/env python3
"""Stand-in for the F100 USB frequency generator (not the real device).

It speaks the same link as the program's devThread on a pseudo-terminal, linked at the path it is
given (default $F100_PORTS/ttyF100), and announces the pseudo-terminal's own name, which has no
dash, in $F100_PORTS/NAME.port the way Windows' device list would, for stubs/listComPorts.exe to
print. It refuses every licence key.
Python 3 standard library only.
"""
import argparse
import os
import pty
import signal
import struct
import sys
import time
import tty

CMD_WAKEUP, CMD_GETSTATBLOCK1, CMD_STOPRUNNING, CMD_PAUSE = 0x00, 0x01, 0x02, 0x04
CMD_GETDEVICEINFO, CMD_HOLD, CMD_SKIP, CMD_ATTENTION = 0x05, 0x06, 0x07, 0x08
CMD_RUNMEM, CMD_AUTORUNOFF, CMD_COPYPROG, CMD_WRITEPROG = 0x0B, 0x0C, 0x0D, 0x0E
CMD_UPDATEFS, CMD_UPLOADFPGA, CMD_ENTERLICENSE, CMD_F101SAMBOOT = 0x11, 0x67, 0xAB, 0xAC
RET_OK, RET_ATOK, RET_NOTOK = 0x4B, 0x4C, 0x6B
STAT_DONE, STAT_SYNTAXERROR, STAT_PAUSED, STAT_HOLD, STAT_SWPAUSE = 0x01, 0x02, 0x04, 0x08, 0x10
LIC_F101, LIC_F112 = 6, 5
# f112Data.F100COMMANDS, and the words every program may hold
TAKEN = {"backfreq", "dwell", "duty", "vbackfreq", "pause", "pulse", "vpulse", "program", "fuzz",
         "converge", "prog(", "sleep(", "sweep", "freq(", "exit"}
F112_FREQ = 1099.511627776   # f112FGen.freqFactor
F112_TICKS = 48828.125       # ticks a second
PAGE = 512


class SyntaxErr(Exception):
    def __init__(self, line, text):
        super().__init__(text)
        self.line = line


def text_steps(prog):
    """Timed steps of a program's text: (seconds, line, A Hz, A duty, B Hz, B duty, swpause)."""
    steps, dwell, a_duty, b_freq, b_duty = [], 180.0, 50.0, 0.0, 50.0
    for number, line in enumerate(prog.split("\n"), 1):
        words = line.replace(",", " ").split()
        if not words:
            continue
        word = words[0].lower()
        try:
            if word == "dwell":
                dwell = float(words[1])
            elif word == "duty":
                a_duty = float(words[1])
            elif word == "backfreq":
                b_freq, b_duty = float(words[2]), float(words[3])
            elif word == "pause":
                steps.append((float(words[1]), number, 0.0, a_duty, b_freq, b_duty, True))
            elif word not in TAKEN:
                for w in words:
                    try:
                        hz = float(w)
                    except ValueError:
                        raise SyntaxErr(number, "unknown command: " + w)
                    steps.append((dwell, number, hz, a_duty, b_freq, b_duty, False))
        except (IndexError, ValueError):
            raise SyntaxErr(number, "bad value: " + word)
    return steps


def f112_steps(data):
    """Timed steps of an F112 program compiled by f112FGen: u16 count, commands, u16 count, u32 args."""
    ncmd = struct.unpack_from("<H", data)[0]
    cmds = data[2:2 + ncmd]
    nargs = struct.unpack_from("<H", data, 2 + ncmd)[0]
    args = list(struct.unpack_from("<%dI" % nargs, data, 4 + ncmd))
    steps, dwell, a_duty, b_freq, b_duty = [], 180.0, 50.0, 0.0, 50.0
    for c in cmds:
        if c == 1:
            steps.append((dwell, 0, args.pop(0) / F112_FREQ, a_duty, b_freq, b_duty, False))
        elif c == 2:
            b_freq, b_duty = args.pop(0) / F112_FREQ, args.pop(0) / 0.64
        elif c == 3:
            dwell = args.pop(0) / F112_TICKS
        elif c == 4:
            a_duty = args.pop(0) / 0.64
        elif c == 5:
            steps.append((args.pop(0) / F112_TICKS, 0, 0.0, a_duty, b_freq, b_duty, True))
        elif c in (6, 7, 8):
            del args[:3]
    return steps


class Generator:
    def __init__(self, link, ports, model, serial):
        self.link, self.model, self.serial = link, model, serial
        self.portfile = os.path.join(ports, os.path.basename(link) + ".port")
        self.master, self.slave = pty.openpty()
        tty.setraw(self.slave)
        if os.path.lexists(link):
            os.remove(link)
        os.symlink(os.ttyname(self.slave), link)
        self.announce("2404")
        self.files = {}
        self.memory = None
        self.steps = None
        self.error = None
        self.paused = self.hold = False
        self.words = {}

    def announce(self, pid):
        with open(self.portfile, "w") as f:
            f.write("%s - USB\\VID_03EB&PID_%s\\%s\n" % (os.ttyname(self.slave), pid, self.serial))

    def read(self, n):
        data = b""
        while len(data) < n:
            data += os.read(self.master, n - len(data))
        return data

    def answer(self, data):
        os.write(self.master, bytes(data))

    # The run: time is counted lazily from the clock, standing still while paused or held.
    def clock(self):
        now = time.monotonic()
        if self.steps is not None and not (self.paused or self.hold):
            self.elapsed += now - self.last
        self.last = now
        if self.steps is not None and self.elapsed >= self.total:
            self.steps = None

    def current(self):
        start = 0.0
        for step in self.steps:
            if self.elapsed < start + step[0]:
                return start, step
            start += step[0]
        return start, self.steps[-1]

    def start(self):
        self.error = None
        try:
            self.steps = f112_steps(self.memory) if self.model == LIC_F112 else text_steps(self.memory.decode("ascii", "replace"))
        except SyntaxErr as e:
            self.steps, self.error = None, e
            return
        self.total = sum(s[0] for s in self.steps)
        self.elapsed, self.last = 0.0, time.monotonic()
        self.paused = self.hold = False
        self.clock()

    def status(self):
        self.clock()
        status, line, remain, chan, msg = STAT_DONE, 0, 0, (0.0, 50.0, 0.0, 50.0, False), b""
        total = 0
        if self.error is not None:
            status, line, msg = STAT_DONE | STAT_SYNTAXERROR, self.error.line, str(self.error).encode("ascii", "replace")
        if self.steps is not None:
            _, step = self.current()
            status = (STAT_PAUSED if self.paused else 0) | (STAT_HOLD if self.hold else 0) | (STAT_SWPAUSE if step[6] else 0)
            line, chan, total = step[1], step[2:7], round(self.total)
            remain = int(self.total - self.elapsed + 0.999)
        freqs = [round(chan[0] * 100), round(chan[2] * 100), 0, 0, 0, 0]
        return struct.pack("<BBHIIHH6I3H46s", status, 0, 0x4631, total, remain, line, 0,
                           *freqs, round(chan[1] * 10), round(chan[3] * 10), 500, msg[:46])

    def device_info(self):
        return struct.pack("<hbbhhhhbbiiihhhi", 0, 0, 0, int(self.serial[-4:], 16) if self.serial[-4:].isdigit() else 0,
                           1000 - sum((len(d) + PAGE - 1) // PAGE for d in self.files.values()), 0,
                           len(self.files), 3, 2, self.model, 0, 20260801, 32, 0, 0, 0x4631)

    def command(self, c):
        print("command 0x%02X" % c, flush=True)
        if c == CMD_WAKEUP:
            self.read(4)
            return
        if c == CMD_ATTENTION:
            return self.answer([RET_ATOK])
        if c == CMD_GETSTATBLOCK1:
            return self.answer(bytes([RET_OK]) + self.status())
        if c == CMD_GETDEVICEINFO:
            return self.answer(bytes([RET_OK]) + self.device_info())
        if c == CMD_WRITEPROG:
            self.memory = self.read(struct.unpack("<I", self.read(4))[0])
        elif c == CMD_RUNMEM:
            if self.memory is None:
                return self.answer([RET_NOTOK])
            self.start()
        elif c == CMD_STOPRUNNING:
            self.steps = None
        elif c in (CMD_PAUSE, CMD_HOLD):
            self.clock()
            if c == CMD_PAUSE:
                self.paused = not self.paused
            else:
                self.hold = not self.hold
        elif c == CMD_SKIP:
            self.clock()
            if self.steps is not None:
                start, step = self.current()
                self.elapsed = start + step[0]
                self.clock()
        elif c == CMD_COPYPROG:
            name = self.read(16).rstrip(b"\0").decode("ascii", "replace")
            self.files[name] = self.read(struct.unpack("<I", self.read(4))[0])
        elif c == CMD_AUTORUNOFF:
            autorun = [n for n in self.files if n.lower().startswith("autorun")]
            if not autorun:
                return self.answer([RET_NOTOK])
            for n in autorun:
                del self.files[n]
        elif c == CMD_ENTERLICENSE:
            self.read(9)
            return self.answer([RET_NOTOK])
        elif c == CMD_F101SAMBOOT:
            self.answer([RET_OK])
            open(self.link + ".flash", "wb").close()
            self.announce("6124")
            return "boot"
        elif c not in (CMD_UPDATEFS, CMD_UPLOADFPGA):
            return self.answer([RET_NOTOK])
        self.answer([RET_OK])

    # The SAM-BA boot loader: ASCII commands ending in '#'.
    def boot_command(self, text):
        print("boot " + text, flush=True)
        if text == "N":
            self.answer(b"\n\r")
        elif text.startswith("w"):
            addr = int(text[1:].split(",")[0], 16)
            self.answer(struct.pack("<I", 1 if addr == 0x400A0008 else self.words.get(addr, 0)))
        elif text.startswith("W"):
            addr, value = text[1:].split(",")
            self.words[int(addr, 16)] = int(value, 16)
        elif text.startswith("S"):
            addr, length = (int(v, 16) for v in text[1:].split(","))
            data = self.read(length)
            with open(self.link + ".flash", "r+b") as f:
                f.seek(addr - 32 * PAGE)
                f.write(data)

    def serve(self):
        boot, text = False, ""
        while True:
            c = self.read(1)[0]
            if not boot:
                boot = self.command(c) == "boot"
            elif c == ord("#"):
                self.boot_command(text)
                text = ""
            else:
                text += chr(c)

    def close(self):
        for path in (self.portfile, self.link):
            if os.path.lexists(path):
                os.remove(path)


def main():
    ports = os.environ.get("F100_PORTS", "/tmp/f100")
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("link", nargs="?", default=os.path.join(ports, "ttyF100"))
    parser.add_argument("--model", type=int, default=LIC_F101, help="features: the model, LIC_*")
    parser.add_argument("--serial", default="ARF101000123")
    args = parser.parse_args()
    for folder in (ports, os.path.dirname(os.path.abspath(args.link))):
        os.makedirs(folder, exist_ok=True)
    gen = Generator(os.path.abspath(args.link), ports, args.model, args.serial)
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    print("generator on " + gen.link, flush=True)
    try:
        gen.serve()
    except KeyboardInterrupt:
        pass
    finally:
        gen.close()


if __name__ == "__main__":
    main()
