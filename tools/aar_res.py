# Rewrites an unpacked AAR's res folder in place into syntax that Debian's aapt 1 accepts (AAPT2-era constructs).
import glob, os, re
import xml.etree.ElementTree as ET

NS = {'android': 'http://schemas.android.com/apk/res/android', 'app': 'http://schemas.android.com/apk/res-auto',
      'aapt': 'http://schemas.android.com/aapt', 'tools': 'http://schemas.android.com/tools'}
for _p, _u in NS.items():
    ET.register_namespace(_p, _u)
AAPT_ATTR = '{%s}attr' % NS['aapt']
TYPE_OF_ROOT = {'objectAnimator': 'animator', 'animator': 'animator', 'set': 'animator',
                'propertyValuesHolder': 'animator', 'pathInterpolator': 'interpolator'}


def fix(res):
    values = glob.glob(res + '/values*/*.xml')
    macros = {}
    for path in values:
        macros.update(re.findall(r'<macro name="(\w+)">([^<]*)</macro>', open(path).read()))
    def expand(m):
        v = macros[m.group(1)]
        return re.sub(r'@macro/(\w+)', expand, v)
    for path in glob.glob(res + '/*/*.xml'):
        text = old = open(path, encoding='utf-8').read()
        text = re.sub(r'@macro/(\w+)', expand, text)
        if path in values:
            text = re.sub(r'\s*<macro name="\w+">[^<]*</macro>', '', text)
            text = re.sub(r'<id name=("[^"]+")\s*/>', r'<item type="id" name=\1/>', text)
            text = re.sub(r'<id name=("[^"]+")>\s*</id>', r'<item type="id" name=\1/>', text)
            text = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s*format="[^"]*"', '', m.group(0)), text)
            text = re.sub(r'<dimen (name="[^"]+")>([^<]*%)</dimen>', r'<item type="dimen" \1>\2</item>', text)
        else:
            text = text.replace('"@id/', '"@+id/')
        if text != old:
            open(path, 'w', encoding='utf-8').write(text)
        if 'aapt:attr' in text:
            inline(path)


def inline(path):
    """Moves inline <aapt:attr> resources into files of their own, referenced from the parent attribute."""
    folder, fname = os.path.split(path)
    base, qual = fname[:-4], os.path.basename(folder)[len(os.path.basename(folder).split('-')[0]):]
    res, count = os.path.dirname(folder), [0]
    tree = ET.parse(path)

    def walk(el):
        for child in list(el):
            if child.tag == AAPT_ATTR:
                content = next(iter(child))
                walk(content)
                rtype = TYPE_OF_ROOT.get(content.tag, 'drawable')
                count[0] += 1
                name = '%s_aapt%d' % (base, count[0])
                os.makedirs('%s/%s%s' % (res, rtype, qual), exist_ok=True)
                ET.ElementTree(content).write('%s/%s%s/%s.xml' % (res, rtype, qual, name), 'utf-8', True)
                prefix, attr = child.get('name').split(':')
                el.set('{%s}%s' % (NS[prefix], attr), '@%s/%s' % (rtype, name))
                el.remove(child)
            else:
                walk(child)
    walk(tree.getroot())
    tree.write(path, 'utf-8', True)
