package com.ixlefen.mykeyboard.frtbtl;

/**
 * Static tables of the keyboard service: the e-mail keyboards by layout type, the text each emoji
 * cell commits (cell n of a page commits entry n-1) and the text art of the first 24 art stickers.
 */
public class KeyboardLayouts {

	// E-mail keyboards by AppSettings.layoutType: plain, three-key, gap, right-hand, left-hand
	public static int[] emailLayouts = {R.xml.email_querty, R.xml.email_3key_querty, R.xml.email_gap_querty,
			R.xml.email_right_querty, R.xml.email_left_querty};

	// Page 0, people: p1 to p189
	public static String[] peopleEmojis = ("😀 😁 😂 😃 😄 😅 😆 😇 😈 😉 😊 😋 😌 😍 😎 😏 😐 😑 😒 😓 😔 😕 😖 😗 "
			+ "😘 😙 😚 😛 😜 😝 😞 😟 😠 😡 😢 😣 😤 😥 😦 😧 😨 😩 😪 😫 😬 😭 😮 😯 "
			+ "😰 😱 😲 😳 😴 😵 😶 😷 😸 😹 😺 😻 😼 😽 😾 😿 🙀 🙁 🙂 🙃 🙄 🙅 🙆 🙇 "
			+ "🙈 🙉 🙊 🙋 🙌 🙍 🙎 🙏 👦 👧 👨 👩 👪 👫 👬 👭 👮 👯 👰 👱 👲 👳 👴 👵 "
			+ "👶 👷 👸 👹 👺 👻 👼 👽 👾 👿 💀 💁 💂 💃 💄 💅 💆 💇 👆 👇 👈 👉 👊 👋 "
			+ "👌 👍 👎 👏 👐 👀 👂 👃 👄 👅 🤐 🤑 🤒 🤓 🤔 🤕 🤖 🤗 🤘 🤙 🤚 🤛 🤜 🤝 "
			+ "🤞 🤟 🤠 🤡 🤢 🤣 🤤 🤥 🤦 🤧 🤨 🤩 🤪 🤫 🤬 🤭 🤮 🤯 🥰 🥱 🥲 🥳 🥴 🥵 "
			+ "🥶 🥷 🥸 🥹 🥺 🧐 🧑 🧒 🧓 🧔 🧕 🧖 🧗 🧘 🧙 🧚 🧛 🧜 🧝 🧞 🧟").split(" ");
	// Page 1, flower: f1 to f116
	public static String[] flowerEmojis = ("🌰 🌱 🌲 🌳 🌴 🌵 🌷 🌸 🌹 🌺 🌻 🌼 🌽 🌾 🌿 🍀 🍁 🍂 🍃 🍄 💐 🐀 🐁 🐂 "
			+ "🐃 🐄 🐅 🐆 🐇 🐈 🐉 🐊 🐋 🐌 🐍 🐎 🐏 🐐 🐑 🐒 🐓 🐔 🐕 🐖 🐗 🐘 🐙 🐚 "
			+ "🐛 🐜 🐝 🐞 🐟 🐠 🐡 🐢 🐣 🐤 🐥 🐦 🐧 🐨 🐩 🐪 🐫 🐬 🐭 🐮 🐯 🐰 🐱 🐲 "
			+ "🐳 🐴 🐵 🐶 🐷 🐸 🐹 🐺 🐻 🐼 🐽 🐾 🦀 🦁 🦂 🦃 🦄 🦅 🦆 🦇 🦈 🦉 🦊 🦋 "
			+ "🦌 🦍 🦎 🦏 🦐 🦑 🌟 🌠 🌈 🌊 🌋 🌙 🌞 🌝 🌛 🌜 🌕 🌑 🌍 🌏").split(" ");
	// Page 2, bell: b1 to b229
	public static String[] bellEmojis = ("🎀 🎁 🎂 🎃 🎄 🎅 🎆 🎇 🎈 🎉 🎊 🎋 🎌 🎍 🎎 🎏 🎐 🎑 🎒 🎓 🎠 🎡 🎢 🎣 "
			+ "🎤 🎥 🎦 🎧 🎨 🎩 🎪 🎫 🎬 🎭 🎮 🎯 🎰 🎱 🎲 🎳 🎴 🎷 🎸 🎹 🎺 🎻 🎼 🎽 "
			+ "🎾 🎿 🏀 🏁 🏂 🏃 🏄 🏅 🏆 🏇 🏈 🏉 🏊 ⚽ ⚾ 💰 💳 💴 💵 💶 💷 💸 💹 💺 "
			+ "💻 💼 💽 💾 💿 📀 📁 📂 📃 📄 📅 📆 📇 📈 📉 📊 📋 📌 📍 📎 📏 📐 📑 📒 "
			+ "📓 📔 📕 📖 📗 📘 📙 📚 📛 📜 📝 📞 📟 📠 📡 📢 📣 📤 📥 📦 📧 📨 📩 📪 "
			+ "📫 📬 📭 📮 📯 📰 📱 📲 📷 📸 📹 📺 📻 📼 🔊 🔋 🔌 🔍 🔎 🔏 🔐 🔑 🔒 🔓 "
			+ "🔔 🔕 🔖 🔗 🔥 🔦 🔧 🔨 🔩 🔪 🔫 🔬 🔭 🔮 🏏 🏐 🏑 🏒 🏓 🏸 🏹 🏺 👑 👒 "
			+ "👓 👔 👕 👖 👗 👘 👙 👚 👛 👜 👝 👞 👟 👠 👡 👢 👣 👤 👥 💈 💉 💊 💋 💌 "
			+ "💍 💎 💡 💣 🚪 🚬 🚽 🚿 🛀 🧰 🧱 🧲 🧳 🧴 🧵 🧶 🧷 🧸 🧹 🧺 🧻 🧼 🧽 🧾 "
			+ "🧿 ⌚ ⌛ ⏰ ⏳ 🏮 📿 🧢 🧣 🧤 🧥 🧦 🧪").split(" ");
	// Page 3, car: c1 to c98
	public static String[] carEmojis = ("🚀 🚁 🚂 🚃 🚄 🚅 🚆 🚇 🚈 🚉 🚊 🚋 🚌 🚍 🚎 🚏 🚐 🚑 🚒 🚓 🚔 🚕 🚖 🚗 "
			+ "🚘 🚙 🚚 🚛 🚜 🚝 🚞 🚟 🚠 🚡 🚢 🚤 🚥 🚦 🚧 🚨 🚩 🚲 🏠 🏡 🏢 🏣 🏤 🏥 "
			+ "🏦 🏨 🏩 🏪 🏫 🏬 🏭 🏯 🏰 🛞 🗻 🗼 🗽 🗾 🗿 🛴 🛵 🛶 🛫 🛬 🌁 🌃 🌄 🌅 "
			+ "🌆 🌇 🌉 🌌 ⛵ ⛽ ⛪ ⛲ ⛺ ⚓ 🕋 🕌 🕍 🛑 🧭 🛸 🛷 🛹 🛺 🛕 🛖 🛻 🛼 🦽 "
			+ "🦼 🪂").split(" ");
	// Page 4, symbol: s1 to s206
	public static String[] symbolEmojis = ("💓 💔 💕 💖 💗 💘 💙 💚 💛 💜 💝 💞 💟 🧡 🖤 🤍 🤎 💠 💢 💤 💥 💦 💧 💨 "
			+ "💫 💬 💭 💮 💯 🔀 🔁 🔂 🔃 🔄 🔅 🔆 🔇 🔈 🔉 🔘 🔙 🔚 🔛 🔜 🔝 🔞 🔟 🔠 "
			+ "🔡 🔢 🔣 🔤 🔯 🔰 🔱 🔲 🔳 🔴 🔵 🔶 🔷 🔸 🔹 🔺 🔻 🔼 🔽 🕐 🕑 🕒 🕓 🕔 "
			+ "🕕 🕖 🕗 🕘 🕙 🕚 🕛 🕜 🕝 🕞 🕟 🕠 🕡 🕢 🕣 🕤 🕥 🕦 🕧 🆎 🆑 🆒 🆓 🆔 "
			+ "🆕 🆖 🆗 🆘 🆙 🆚 🈁 🈚 🈯 🈲 🈳 🈴 🈵 🈶 🈸 🈹 🈺 🉐 🉑 🟠 🟡 🟢 🟣 🟤 "
			+ "🟥 🟦 🟧 🟨 🟩 🟪 🟫 ♈ ♉ ♊ ♋ ♌ ♍ ♎ ♏ ♐ ♑ ♒ ♓ ⛎ ♿ ⚡ ⚪ ⚫ "
			+ "⛔ ✅ ✨ ❌ ❎ ❓ ❔ ❕ ❗ ➕ ➖ ➗ ➰ ➿ ⬛ ⬜ ⭐ ⭕ ◽ ◾ ⏩ ⏪ ⏫ ⏬ "
			+ "🚫 🚭 🚮 🚯 🚰 🚱 🚳 🚷 🚸 🚹 🚺 🚻 🚼 🚾 🛂 🛃 🛄 🛅 🛐 🕎 🀄 🃏 📳 📴 "
			+ "📵 📶 💱 💲 🏧 🏴 🎵 🎶 🟰 🩵 🩶 🩷 🪯 🪬").split(" ");

	// Text art of art1 to art24
	public static String[] artTexts = {"(^_^)", "(^o^)/", "\\(^o^)/", "(>_<)", "(T_T)", "(o_O)", "(-_-)", "(-_-)zzz",
			"(*^_^*)", "(^_~)", "(=^.^=)", "(._.)", "(;_;)", "(@_@)", "(^-^)b", "<(^_^)>",
			"(o^^)o", "(~_~)", "(+_+)", "(>.<)", "¯\\_(ツ)_/¯", "(╯°□°)╯︵ ┻━┻", "ʕ•ᴥ•ʔ",
			"ಠ_ಠ"};
}
