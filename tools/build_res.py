# Resource step of the Maven build (run from the project folder): unpacks the AARs (classes into target/classes),
# links app + SDK stub + AAR resources with Debian's aapt 1 into target/resources.ap_ and writes the R files.
import glob, hashlib, os, re, shutil, subprocess, sys, zipfile
sys.dont_write_bytecode = True  # no __pycache__ in tools/
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import android_extras, aar_res, arsc_swap

APP_PKG = 'com.pelbevan.thehindu.android'
SDK_PKGS = ['com.valtalia.lib.enews', 'com.valtalia.nativesearchkit', 'com.valtalia.administration',
            'com.valtalia.enewsportal', 'com.valtalia.bookmark']
FW = '/usr/share/android-framework-res/framework-res.apk'
T = os.path.abspath('target')
R_DIR, AP = T + '/generated-sources/r', T + '/resources.ap_'
RES_DIRS = ['src/main/res', 'stubs/res']
MANIFEST, ASSETS = os.path.abspath('src/main/AndroidManifest.xml'), os.path.abspath('src/main/assets')
# aapt warnings that say nothing about this project (extras apk beside framework-res, library translations ...)
NOISE = re.compile(r'ResourceType W|libpng warning|nothing matches overlay file|has no default translation|^\s*$')


def aar_list(name):
    return [p for p in open(os.path.join(T, name)).read().strip().split(os.pathsep) if p]


def unpack(aar, classes):
    """Unzips an AAR under target/aar (res rewritten for aapt 1) and its jars into `classes`; returns its folder."""
    name = os.path.basename(aar)[:-4]
    d = os.path.join(T, 'aar', name)
    if not os.path.exists(d + '/.done'):
        shutil.rmtree(d, ignore_errors=True)
        zipfile.ZipFile(aar).extractall(d)
        if os.path.isdir(d + '/res'):
            aar_res.fix(d + '/res')
        open(d + '/.done', 'w').close()
    stamp = os.path.join(classes, '.aar', name)
    if not os.path.exists(stamp):
        for jar in [d + '/classes.jar'] + glob.glob(d + '/libs/*.jar'):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.endswith('module-info.class')])
        os.makedirs(os.path.dirname(stamp), exist_ok=True)
        open(stamp, 'w').close()
    return d


def public_xml(out_dir):
    """values/public.xml pinning the ids of the given R.java for the resources the res folders define.
    anim is pinned at type 0x02 (aapt 1 needs attr at 0x01); arsc_swap moves it back after linking."""
    src = open('src/main/java/' + APP_PKG.replace('.', '/') + '/R.java').read()
    rjava = {}
    for cls, body in re.findall(r'class (\w+) \{(.*?)\n    \}', src, re.S):
        for name, val in re.findall(r'int (\w+) = (-?\d+);', body):
            rjava[(cls, name)] = int(val) & 0xffffffff
    defined = {}  # (type, R field name) -> resource name
    for res in RES_DIRS:
        for path in glob.glob(res + '/*/*'):
            folder, fname = path.split('/')[-2:]
            rtype = folder.split('-')[0]
            if rtype != 'values':
                defined[(rtype, fname.split('.')[0])] = fname.split('.')[0]
                continue
            for tag, attrs in re.findall(r'<([\w-]+)(\s[^>]*?name="[^"]+"[^>]*)>', open(path).read()):
                name = re.search(r'\bname="([^"]+)"', attrs).group(1)
                typ = re.search(r'\btype="([^"]+)"', attrs)
                rtype = typ.group(1) if tag == 'item' and typ else {'string-array': 'array', 'integer-array': 'array',
                                                                    'declare-styleable': None}.get(tag, tag)
                if rtype in ('item', 'enum', 'flag', None):
                    continue
                defined[(rtype, name.replace('.', '_'))] = name
    lines = []
    for (cls, field), rid in sorted(rjava.items(), key=lambda kv: kv[1]):
        if cls == 'anim':
            rid = rid & 0xff00ffff | 0x020000
        if cls == 'id':
            lines.append('<item type="id" name="%s"/>' % field)
        elif (cls, field) not in defined:
            continue
        lines.append('<public type="%s" name="%s" id="0x%08x"/>' % (cls, defined.get((cls, field), field), rid))
    os.makedirs(out_dir + '/values', exist_ok=True)
    with open(out_dir + '/values/public.xml', 'w') as f:
        f.write('<resources>\n%s\n</resources>\n' % '\n'.join(lines))


def trim_r(path, keep):
    """Rewrites an aapt R.java without comments, keeping only the symbols in `keep` ({(type, name)}), or all if None."""
    src = open(path).read()
    out = ['package %s;\n\npublic final class R {' % re.search(r'package ([\w.]+);', src).group(1)]
    for cls, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', src, re.S):
        body = re.sub(r'/\*.*?\*/', '', body, flags=re.S)
        decls = re.findall(r'(public static final int(?:\[\])? (\w+)\s*=\s*[^;]*;)', body)
        decls = [d for d, n in decls if keep is None or (cls, n) in keep]
        if decls:
            out.append('  public static final class %s {\n    %s\n  }' % (cls, '\n    '.join(decls)))
    with open(path, 'w') as f:
        f.write('\n'.join(out) + '\n}\n')


def main(android_all):
    inputs = sorted(f for d in RES_DIRS + ['tools', 'src/main/assets'] for f in glob.glob(d + '/**', recursive=True) if os.path.isfile(f))
    inputs += [MANIFEST, 'src/main/java/' + APP_PKG.replace('.', '/') + '/R.java', T + '/aars.txt', T + '/aars-test.txt']
    stamp = hashlib.sha1(repr([(f, os.path.getmtime(f), os.path.getsize(f)) for f in inputs if os.path.exists(f)])
                         .encode()).hexdigest()
    stamp_file = T + '/res.stamp'
    if os.path.exists(AP) and os.path.exists(stamp_file) and open(stamp_file).read() == stamp:
        print('resources up to date')
        return
    main_aars = aar_list('aars.txt')
    libs = [unpack(a, T + '/classes') for a in main_aars]
    for a in aar_list('aars-test.txt'):
        if a not in main_aars:
            unpack(a, T + '/test-classes')

    extras = T + '/android-extras.apk'
    if not os.path.exists(extras):
        android_extras.build(android_all, extras)
    public_xml(T + '/public-res')

    symbols = {}  # library package -> {(type, name)} from its R.txt
    for d in libs:
        if os.path.exists(d + '/R.txt') and os.path.getsize(d + '/R.txt'):
            pkg = re.search(r'package="([^"]+)"', open(d + '/AndroidManifest.xml').read()).group(1)
            symbols.setdefault(pkg, set()).update(
                (t, n) for t, n in re.findall(r'^int(?:\[\])? (\w+) (\w+) ', open(d + '/R.txt').read(), re.M))
    shutil.rmtree(R_DIR, ignore_errors=True)
    os.makedirs(R_DIR)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-S', T + '/public-res']
    cmd += [a for d in RES_DIRS if os.path.isdir(d) for a in ('-S', d)]
    cmd += [a for d in libs if os.path.isdir(d + '/res') for a in ('-S', d + '/res')]
    cmd += ['-A', ASSETS] if os.path.isdir(ASSETS) else []
    cmd += ['-I', extras, '-I', FW, '--extra-packages', ':'.join(sorted(symbols) + SDK_PKGS), '-J', R_DIR, '-F', AP]
    aapt = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    for line in aapt.stdout.splitlines():
        if not NOISE.search(line):
            print(line)
    if aapt.returncode:
        sys.exit('aapt failed')

    arsc_swap.swap_apk(AP, 1, 2)
    os.remove(R_DIR + '/' + APP_PKG.replace('.', '/') + '/R.java')
    for path in glob.glob(R_DIR + '/**/R.java', recursive=True):
        pkg = os.path.relpath(os.path.dirname(path), R_DIR).replace('/', '.')
        trim_r(path, symbols.get(pkg) if pkg not in SDK_PKGS else None)
        arsc_swap.swap_java(path, 1, 2)

    cfg = T + '/test-classes/com/android/tools'
    os.makedirs(cfg, exist_ok=True)
    with open(cfg + '/test_config.properties', 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\n'
                'android_custom_package=%s\n' % (MANIFEST, ASSETS, AP, APP_PKG))
    open(stamp_file, 'w').write(stamp)


if __name__ == '__main__':
    main(sys.argv[1])
