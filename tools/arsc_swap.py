# Swaps two type ids of package 0x7f after linking: in resources.arsc, in every compiled XML of an .ap_, and in R.java.
# (aapt 1 insists on attr at type 0x01, while the given R.java has anim there.)
import re, struct, sys, zipfile

REF_TYPES = (1, 2, 7, 8)  # reference, attribute, dynamic reference, dynamic attribute


def make_swapper(a, b):
    a, b = 0x7f000000 | a << 16, 0x7f000000 | b << 16
    def swap(v):
        top = v & 0xffff0000
        return v ^ top ^ b if top == a else v ^ top ^ a if top == b else v
    return swap


def u16(buf, o): return struct.unpack_from('<H', buf, o)[0]
def u32(buf, o): return struct.unpack_from('<I', buf, o)[0]
def put32(buf, o, fn): struct.pack_into('<I', buf, o, fn(u32(buf, o)))


def fix_value(buf, o, swap):  # o: offset of a Res_value
    if buf[o + 3] in REF_TYPES:
        put32(buf, o + 4, swap)


def fix_type_chunk(buf, c, swap):
    count, start, header = u32(buf, c + 12), u32(buf, c + 16), u16(buf, c + 2)
    for i in range(count):
        off = u32(buf, c + header + 4 * i)
        if off == 0xffffffff:
            continue
        e = c + start + off
        size, flags = u16(buf, e), u16(buf, e + 2)
        if flags & 1:  # bag: parent, count, then (name, Res_value) pairs
            put32(buf, e + 8, swap)
            for m in range(u32(buf, e + 12)):
                put32(buf, e + size + 12 * m, swap)
                fix_value(buf, e + size + 12 * m + 4, swap)
        else:
            fix_value(buf, e + size, swap)


def swap_arsc(data, a, b):
    buf, swap = bytearray(data), make_swapper(a, b)
    pos = u16(buf, 2)
    while pos < len(buf):
        ctype, csize = u16(buf, pos), u32(buf, pos + 4)
        if ctype == 0x0200 and u32(buf, pos + 8) == 0x7f:
            type_strings, key_strings = pos + u32(buf, pos + 268), pos + u32(buf, pos + 276)
            offsets = type_strings + u16(buf, type_strings + 2)
            oa, ob = offsets + 4 * (a - 1), offsets + 4 * (b - 1)  # type names: index = type id - 1
            sa, sb = u32(buf, oa), u32(buf, ob)
            struct.pack_into('<I', buf, oa, sb)
            struct.pack_into('<I', buf, ob, sa)
            first = key_strings + u32(buf, key_strings + 4)
            chunks, c = [], first
            while c < pos + csize:
                t, s = u16(buf, c), u32(buf, c + 4)
                if t in (0x0201, 0x0202):
                    tid = buf[c + 8]
                    buf[c + 8] = b if tid == a else a if tid == b else tid
                    if t == 0x0201:
                        fix_type_chunk(buf, c, swap)
                chunks.append((buf[c + 8] if t in (0x0201, 0x0202) else 0, len(chunks), bytes(buf[c:c + s])))
                c += s
            buf[first:pos + csize] = b''.join(ch for _, _, ch in sorted(chunks))
        pos += csize
    return bytes(buf)


def swap_xml(data, a, b):
    buf, swap = bytearray(data), make_swapper(a, b)
    pos = u16(buf, 2)
    while pos < len(buf):
        ctype, header, csize = u16(buf, pos), u16(buf, pos + 2), u32(buf, pos + 4)
        if ctype == 0x0180:  # resource map: attribute ids
            for o in range(pos + header, pos + csize, 4):
                put32(buf, o, swap)
        elif ctype == 0x0102:  # start element: typed attribute values
            ext = pos + header
            start, size, count = u16(buf, ext + 8), u16(buf, ext + 10), u16(buf, ext + 12)
            for i in range(count):
                fix_value(buf, ext + start + i * size + 12, swap)
        pos += csize
    return bytes(buf)


def swap_apk(path, a, b):
    with zipfile.ZipFile(path) as z:
        entries = [(info, z.read(info)) for info in z.infolist()]
    with zipfile.ZipFile(path, 'w') as z:
        for info, data in entries:
            if info.filename == 'resources.arsc':
                data = swap_arsc(data, a, b)
            elif data[:4] == b'\x03\x00\x08\x00':
                data = swap_xml(data, a, b)
            z.writestr(info, data)


def swap_java(path, a, b):
    names = {'0x7f%02x' % a: '0x7f%02x' % b, '0x7f%02x' % b: '0x7f%02x' % a}
    text = open(path).read()
    open(path, 'w').write(re.sub(r'0x7f0[0-9a-f]', lambda m: names.get(m.group(0), m.group(0)), text))


if __name__ == '__main__':
    swap_apk(sys.argv[1], int(sys.argv[2], 0), int(sys.argv[3], 0))
