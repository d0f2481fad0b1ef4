/* Run by the Trenord purchase screen in the site's pages (sent in a javascript: address, where line breaks do not count: each statement ends with a semicolon, comments are in slash-star). */
function addStyle(css) {
    var style = document.getElementById("orariotreni_style");
    if (!style) {
        style = document.createElement("style");
        style.id = "orariotreni_style";
        document.getElementsByTagName("head")[0].appendChild(style);
    }
    style.textContent = css;
}
function setField(name, value) {
    var field = document.querySelector("[name=\"" + name + "\"]");
    if (field) {
        field.value = value;
    }
    return field;
}
function twoDigits(n) {
    return (n < 10 ? "0" : "") + n;
}
function readMessage() {
    var error = document.querySelector(".validation-summary-errors");
    if (error && error.textContent.trim()) {
        orariotreni.showMessage(error.textContent.trim());
    }
}
function login(user, pass) {
    setField("UserName", user);
    setField("Password", pass).form.submit();
}
function setCreditCard(type, number, month, year, first, last, email) {
    setField("cardType", type);
    setField("cardNumber", number);
    setField("expiryMonth", twoDigits(month));
    setField("expiryYear", year);
    setField("cardHolderName", first);
    setField("cardHolderSurname", last);
    setField("email", email);
}
function setPhone(phone) {
    setField("Phone", phone);
}
