# Builds a small "android" package apk holding, at android-all's ids, the framework resources (API 30+)
# that Debian's framework-res.apk (API 29) lacks, so aapt 1 accepts android:lStar, @android:color/system_* ...
import os, re, subprocess, sys, tempfile

FW = '/usr/share/android-framework-res/framework-res.apk'
TYPES = {'attr': '<attr name="%s" format="reference|color|boolean|integer|float|dimension|fraction|string"/>',
         'bool': '<bool name="%s">false</bool>', 'color': '<color name="%s">#ff000000</color>',
         'dimen': '<dimen name="%s">0dp</dimen>', 'drawable': '<drawable name="%s">#00000000</drawable>',
         'id': '<item type="id" name="%s"/>', 'integer': '<integer name="%s">0</integer>',
         'string': '<string name="%s"></string>'}

def build(android_all, out):
    dump = subprocess.run(['aapt', 'dump', 'resources', FW], capture_output=True, text=True).stdout
    have = set(re.findall(r'spec resource 0x\w+ android:(\w+/[\w.]+):', dump))
    have = {h.replace('.', '_') for h in have}
    defs, pubs = [], []
    for t, tmpl in TYPES.items():
        jp = subprocess.run(['javap', '-constants', '-cp', android_all, 'android.R$' + t],
                            capture_output=True, text=True).stdout
        for name, val in re.findall(r'int (\w+) = (-?\d+);', jp):
            if t + '/' + name not in have:
                defs.append(tmpl % name)
                pubs.append('<public type="%s" name="%s" id="0x%08x"/>' % (t, name, int(val) & 0xffffffff))
    with tempfile.TemporaryDirectory() as d:
        os.makedirs(d + '/res/values')
        with open(d + '/res/values/values.xml', 'w') as f:
            f.write('<resources>\n%s\n%s\n</resources>\n' % ('\n'.join(defs), '\n'.join(pubs)))
        with open(d + '/AndroidManifest.xml', 'w') as f:
            f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
        subprocess.run(['aapt', 'package', '-f', '-x', '-M', d + '/AndroidManifest.xml', '-S', d + '/res',
                        '-F', out], check=True)
    print('android extras: %d resources -> %s' % (len(defs), out))

if __name__ == '__main__':
    build(sys.argv[1], sys.argv[2])
